/*
 * Robolectric tests of the More tab's screens: organisation info, sponsors, locations, links,
 * feedback mail and help overlays. Each test signs in and opens More through MoreTabs.more. It
 * then taps rows or buttons and checks the screen text with shows(), the intents the activity
 * started and the URL the in-app WebView last loaded. Tests that need other data change the JSON
 * returned by club() before signing in, and the screens then show those changes. A fixed screen
 * size gives every test the same layout and the same rows on screen.
 */
package com.veltedor.MyAppUI;

import static com.veltedor.MyAppUI.MoreTabs.*;
import static com.veltedor.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.Welcome.WelcomeOrganizationActivity;
import com.veltedor.TestHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

// More tab: the organisation's info, sponsors, locations, links, feedback and help overlays
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp")
public class MoreInfoTest {
    /**
     * A field rule, so each test method gets its own rule instance from TestHelper.api().
     */
    @Rule
    public final TestRule api = TestHelper.api();

    @Test
    public void organisationInfo() throws Exception {
        MainTabBarActivity tabs = more(ANN, ANN_PASSWORD);
        tap(tabs, "Organization Info");
        // textOf ends each TextView's text with a newline, so the trailing "\n" on the name
        // requires a TextView holding exactly that name, not one that merely begins with it.
        shows(tabs, "Riverside Rowing Club\n", "rowed from the same boathouse since 1898", "1 River Walk", "555-0100", "Monday - Friday",
                "6:00am - 9:00pm", "http://riverside-rowing.example");
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.orgLogoImageView).getVisibility());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.orgImageView).getVisibility());

        // The view is touched with a down and an up event, as a finger would, rather than clicked.
        touch(tabs.findViewById(R.id.phoneLayout));
        Intent call = shadowOf(tabs).getNextStartedActivity();
        // Action and data are joined into one string, so a failure shows both values at once.
        assertEquals(Intent.ACTION_DIAL + " tel:555-0100", call.getAction() + " " + call.getDataString());
        tabs.findViewById(R.id.getDirectionsButton).performClick();
        Intent directions = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Only the start of the URL is checked: the address is URL-encoded with "%20" for spaces,
        // and anything after it is not pinned.
        assertTrue(directions.getDataString().startsWith("http://maps.google.co.in/maps?q=1%20River%20Walk"));

        touch(tabs.findViewById(R.id.welcomeLayout));
        Activity welcome = next(tabs);
        assertTrue(welcome instanceof WelcomeOrganizationActivity);
        shows(welcome, "Riverside Rowing Club");
        welcome.findViewById(R.id.continueButton).performClick();
        // Continue only closes the welcome screen; the next line checks that it opens nothing
        // else.
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());

        // the club's own website opens in the app
        tabs.findViewById(R.id.orgWebsiteButton).performClick();
        // The page load is read only after pending work has run.
        drain();
        assertEquals("http://riverside-rowing.example", shadowOf((WebView) tabs.findViewById(R.id.webViewContent)).getLastLoadedUrl());
    }

    // the More list follows the product and the organisation; the info copes without a main location
    @Test
    public void noSponsorsNorMainLocation() throws Exception {
        // Flags value 65 together with the organisation's data must give a More list that has
        // Locations but not Sponsors.
        club().getAsJsonObject("Product").addProperty("FeatureFlags", 65);
        // With its only location no longer marked as main, the info screen has no main location to
        // show.
        club().getAsJsonArray("Locations").get(0).getAsJsonObject().addProperty("IsMainLocation", false);
        MainTabBarActivity tabs = more(ANN, ANN_PASSWORD);
        String items = textOf(tabs.findViewById(R.id.listView));
        // textOf joins the texts of the list's laid-out rows, so this checks only the rows on
        // screen.
        assertTrue(items.contains("Locations") && !items.contains("Sponsors"));

        tap(tabs, "Organization Info");
        shows(tabs, "Riverside Rowing Club\n", "Location not available");
        // assertNotEquals accepts both GONE and INVISIBLE for each of these views.
        for (int hidden : new int[] {R.id.phoneLayout, R.id.getDirectionsButton, R.id.orgWebsiteButton, R.id.hoursLayout})
            assertNotEquals(View.VISIBLE, tabs.findViewById(hidden).getVisibility());
    }

    @Test
    public void sponsorsAndPartners() throws Exception {
        MainTabBarActivity tabs = more(ANN, ANN_PASSWORD);
        tap(tabs, "Sponsors and Partners");
        String screen = screenText(tabs);
        // One exact string pins the order: each category's header comes first, followed by its
        // sponsors.
        assertTrue(screen, screen.contains("Gold partners\nLakeside Boats\nHarbour Sports Nutrition\nFriends of the club\nThe Riverside Cafe\n"));
        tap(tabs, "The Riverside Cafe"); // a sponsor of a category without details opens nothing
        // The whole screen text must be unchanged, so no new screen or dialog may have appeared.
        assertEquals(screen, screenText(tabs));

        tap(tabs, "Lakeside Boats");
        shows(tabs, "Lakeside Boats\nBoat builders and repairers on the lake since 1972.\nlakeside-boats.example\n");
        tabs.findViewById(R.id.websiteButton).performClick();
        Intent website = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://lakeside-boats.example", website.getAction() + " " + website.getDataString());

        Bundle state = new Bundle(); // the system saves the screens and re-creates them, say after a configuration change
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(tabs, state);
        // setup(state) creates, starts and resumes a new activity from the saved bundle, which
        // must come back on the Sponsors screen.
        shows(Robolectric.buildActivity(MainTabBarActivity.class).setup(state).get(), "Sponsors and Partners");
    }

    @Test
    public void locations() throws Exception {
        MainTabBarActivity tabs = more(ANN, ANN_PASSWORD);
        List<Runnable> late = new ArrayList<>(); // on a slow network the user goes back before the locations come
        // AsyncTask work is held in the list instead of being run, so the locations have not
        // loaded when back is pressed.
        ShadowPausedAsyncTask.overrideExecutor(late::add);
        tap(tabs, "Locations");
        tabs.onBackPressed();
        // Direct execution comes back first, so that work started by the held tasks runs at once;
        // the held tasks then finish after their screen is gone, and the test fails if that
        // throws.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        late.forEach(Runnable::run);
        drain();

        // Annex is added after the first visit, so listing it on the second visit shows the list
        // was not kept from the first request.
        JsonObject annex = new JsonObject(); // the list is read afresh
        annex.addProperty("Id", 3);
        annex.addProperty("Name", "Annex");
        club().getAsJsonArray("Locations").add(annex);
        tap(tabs, "Locations");
        // Annex was added last to the JSON but is shown first, so the rows are not in the data's
        // order.
        shows(tabs, "Annex\nBoathouse\nLakeside Training Centre\n");

        tap(tabs, "Boathouse");
        shows(tabs, "Boathouse\n1 River Walk", "Enter by the slipway gate.", "555-0100", "Monday - Friday", "6:00am - 9:00pm");
        touch(tabs.findViewById(R.id.phoneLayout));
        // Only the number is checked here; the dial action is checked in organisationInfo.
        assertEquals("tel:555-0100", shadowOf(tabs).getNextStartedActivity().getDataString());
    }

    @Test
    public void links() throws Exception {
        JsonObject form = new JsonObject();
        form.addProperty("Id", 4);
        form.addProperty("Name", "Entry form");
        form.addProperty("Url", "https://docs.google.com/forms/entry");
        // The link is added before sign-in so that the More list includes it.
        club().getAsJsonArray("Links").add(form);
        MainTabBarActivity tabs = more(ANN, ANN_PASSWORD);
        tap(tabs, "Entry form"); // an out-of-app domain
        assertEquals("https://docs.google.com/forms/entry", shadowOf(tabs).getNextStartedActivity().getDataString());
        // This link is already in the club's data; unlike the form it starts no activity and loads
        // in the in-app WebView.
        tap(tabs, "Race results");
        assertNull(shadowOf(tabs).getNextStartedActivity());
        assertEquals("http://results.riverside-rowing.example", shadowOf((WebView) tabs.findViewById(R.id.webViewContent)).getLastLoadedUrl());
    }

    @Test
    public void feedback() throws Exception {
        MainTabBarActivity tabs = more(ANN, ANN_PASSWORD);
        tabs.findViewById(R.id.sendFeedbackButton).performClick();
        Intent chooser = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual mail intent as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"support@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("MyApp Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is three empty lines followed by the app's name, version and build number.
        assertEquals("\n\n\nApp version: MyApp 2.3.56 [56]", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void resetHelpOverlays() throws Exception {
        MainTabBarActivity tabs = more(ANN, ANN_PASSWORD);
        String overlay = "Choose what you want to hear about.";
        // The overlay shows on the first visit to More, before any has been dismissed.
        assertTrue(screenText(tabs).contains(overlay));
        ViewGroup decor = (ViewGroup) tabs.getWindow().getDecorView();
        // The last child of the decor view is the one on top. The loop ends only once that child
        // is no longer a showcase, so each tap must remove one overlay.
        for (View shown = decor.getChildAt(decor.getChildCount() - 1); shown instanceof MaterialShowcaseView; shown = decor.getChildAt(decor.getChildCount() - 1))
            shown.performClick(); // seen
        reopenMore(tabs);
        // After leaving and coming back, the dismissed overlay stays hidden.
        assertFalse(screenText(tabs).contains(overlay));

        tabs.findViewById(R.id.resetHelpOverlaysButton).performClick();
        shows(tabs, "Help overlays have been reset.");
        // The confirmation dialog is closed before the tab is switched.
        ShadowDialog.getLatestDialog().dismiss();
        reopenMore(tabs);
        assertTrue(screenText(tabs).contains(overlay));
    }

    /**
     * Switches to the events tab and back, so the More screen is opened afresh and shows whatever
     * overlays are due.
     */
    private static void reopenMore(MainTabBarActivity tabs) {
        tabs.findViewById(R.id.navigation_events).performClick();
        drain();
        tabs.findViewById(R.id.navigation_more).performClick();
        drain();
    }
}
