package com.veltedor.MyAppUI;

import static com.veltedor.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonElement;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Contacts.ContactsFragment;
import com.veltedor.MyAppUI.Events.EventsFragment;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.More.MoreFragment;
import com.veltedor.MyAppUI.News.NewsFragment;
import com.veltedor.MyAppUI.Photos.PhotosFragment;
import com.veltedor.TestHelper;
import com.veltedor.apistandin.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// the tab bar
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    @Rule
    public final TestRule api = TestHelper.api();

    @Test
    public void eachTabShowsItsScreenTheActionBarOnlyOnNewsEventsAndContactsAndEachSwitchIsCounted() throws Exception {
        MainTabBarActivity tabs = openTabs(ANN, ANN_PASSWORD, CLUB);
        // The five arrays are read together by index. News comes last because it is already
        // showing at start, so tapping it again checks a repeat view.
        int[] tabIds = {R.id.navigation_events, R.id.navigation_photos, R.id.navigation_contacts, R.id.navigation_more, R.id.navigation_news};
        Class<?>[] screens = {EventsFragment.class, PhotosFragment.class, ContactsFragment.class, MoreFragment.class, NewsFragment.class};
        // A line of text expected somewhere on each tab's screen.
        String[] texts = {"My Events", "Regattas", "Head Coach", "Log Out", "Boathouse roof repairs finished"};
        boolean[] actionBar = {true, false, true, false, true};
        for (int i = 0; i < tabIds.length; i++) {
            tabs.findViewById(tabIds[i]).performClick();
            // Draining runs the fragment transaction and the requests the new screen makes before
            // anything is checked.
            drain();
            assertTrue(screens[i].isInstance(tabs.getSupportFragmentManager().findFragmentById(R.id.content)));
            String screen = screenText(tabs);
            // The whole screen text serves as the failure message, so a miss shows what was
            // actually visible.
            assertTrue(screen, screen.contains(texts[i]));
            // The expected text names the tab in the failure message.
            assertEquals(texts[i], actionBar[i], tabs.getSupportActionBar().isShowing());
        }

        // ViewSelected (2) for News at the start, then Events 2, Photos 3, Contacts 4, More 5, News 1
        List<Integer> views = new ArrayList<>();
        // Only `ActionType` 2 entries are kept, and their `Id` is the tab's number.
        for (JsonElement entry : ApiServer.recorded("Statistics"))
            if (entry.getAsJsonObject().get("ActionType").getAsInt() == 2) views.add(entry.getAsJsonObject().get("Id").getAsInt());
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 1), views);
    }

    @Test
    public void theNoNetworkAlertShowsAgainAfterTheBackKeyClosedIt() throws Exception {
        MainTabBarActivity tabs = openTabs(ANN, ANN_PASSWORD, CLUB);
        // With no active network info, the shadow `ConnectivityManager` reports that the device is
        // offline.
        shadowOf((ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tabs.findViewById(R.id.navigation_events).performClick();
        drain();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("There is no network detected. Please check your internet connection.", shadowOf(alert).getMessage().toString());
        // This closes the alert the way the back key does.
        alert.onBackPressed();
        tabs.findViewById(R.id.navigation_news).performClick();
        drain();
        // A new alert must appear, not the old one shown again.
        assertNotSame(alert, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
