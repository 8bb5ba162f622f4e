/*
 * Exercises the Events tab and the event detail for seeded club members. It covers calendar dots
 * and the day list, search, the detail's buttons and links, saving to My Events with the device
 * calendar, sharing, album links and failure cases. Helpers reach rows through the calendar:
 * eventRow taps a day, then walks the ListView header by header and returns the row with the title
 * under that day's date. Dates are given as day offsets. Expected text is formatted from the same
 * offsets, so it matches the run's date. Saves are checked in the member's MyEvents array in
 * ApiServer and in DeviceCalendar's database.
 */
package com.veltedor.MyAppUI;

import static android.Manifest.permission.*;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.veltedor.MyAppUI.EventsPhotosSteps.*;
import static com.veltedor.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Spanned;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.Shared.SimpleListHeader;
import com.veltedor.TestHelper;
import com.veltedor.apistandin.ApiServer;

import org.junit.*;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

// the events tab, an event's detail, My Events with the device calendar, sharing, the album button
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class EventsJobsTest {
    @Rule
    public final TestRule api = TestHelper.api();

    /**
     * Opens the tab bar for this member with the Events tab selected.
     */
    private static MainTabBarActivity events(String email, String password) throws Exception {
        return tab(email, password, R.id.navigation_events);
    }

    /**
     * Formats the offset day's date in the default locale. With "dd MMMM" it gives the header text
     * that eventRow matches.
     */
    private static String date(String pattern, int day) {
        return new SimpleDateFormat(pattern).format(day(day).getTime());
    }

    /**
     * Clicks a button on the newest dialog, then settles, so the dialog's action and any request
     * it sends finish before the next check.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    private static String myEvents() {
        // Returns ANN's MyEvents array as JSON text, such as "[201,202]", so saved ids are
        // compared in their stored order.
        return ApiServer.member(ANN, CLUB).getAsJsonObject("MemberInfo").get("MyEvents").toString();
    }

    // the list's row of the event under the day's header, after a tap on the day in the calendar
    private static View eventRow(MainTabBarActivity tabs, int day, String title) throws Exception {
        tapDay(tabs, day);
        ListView list = tabs.findViewById(R.id.eventsListView);
        // onDay turns true at the header showing the tapped date and false at the next header. An
        // event with the same title on another listed day is therefore skipped.
        boolean onDay = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof SimpleListHeader) onDay = hasText(row, date("dd MMMM", day));
            else if (onDay && hasText(row, title)) return row;
        }
        // null when that day's section has no row with the title.
        return null;
    }

    private static View toggle(MainTabBarActivity tabs, int day, String title) throws Exception {
        return eventRow(tabs, day, title).findViewById(R.id.userEventButton);
    }

    private static void open(MainTabBarActivity tabs, int day, String title) throws Exception {
        View row = eventRow(tabs, day, title);
        ListView list = tabs.findViewById(R.id.eventsListView);
        // The position comes from the list so headers count; the item id passed is 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
        settle();
    }

    // a view of the open event (the list behind it has views with the same ids)
    private static <T extends View> T detail(MainTabBarActivity tabs, int id) {
        // The lookup goes through the fragment tagged eventDetail, because the list underneath
        // reuses the same view ids.
        return tabs.getSupportFragmentManager().findFragmentByTag("eventDetail").getView().findViewById(id);
    }

    @Test
    public void theCalendarDotsEventDaysTheListFollowsItAndMyEventsShowsTheMembersOwn() throws Exception {
        MainTabBarActivity tabs = events(ANN, ANN_PASSWORD);
        for (int day = 12; day <= 14; day++) { // the regatta on day 12, the weekly training on 14, nothing on 13
            CharSequence cell = dayCell(tabs, day).getText();
            // Expects exactly one DotSpan at the cell's first character on days 12 and 14, and
            // none on 13.
            assertEquals("day " + day, day != 13, cell instanceof Spanned && ((Spanned) cell).getSpans(0, 1, DotSpan.class).length == 1);
        }
        // The three-day camp shows its start on day 30, dashes on 31 and its end on 32, and
        // camp[day - 30] picks the matching pair.
        String[] camp = {"10:00 AM\n- - -", "- - -\n- - -", "- - -\n4:00 PM"}; // on each of its three days
        for (int day = 30; day <= 32; day++) {
            tapDay(tabs, day);
            assertTrue(screenText(tabs).contains(date("dd MMMM", day) + "\n" + camp[day - 30] + "\nLakeside training camp\n"));
        }
        // Steps by seven, so only days 7 and 14 are checked.
        for (int day = 7; day <= 14; day += 7) { // and the training on each of its weeks
            tapDay(tabs, day);
            assertTrue(screenText(tabs).contains(date("dd MMMM", day) + "\n6:00 PM\n7:30 PM\nEvening training\nBoathouse\n"));
        }

        // My Events lists only ANN's saved events: the regatta is in, and the training is not yet.
        tabs.findViewById(R.id.myEventsButton).performClick();
        assertNotNull(row(tabs, R.id.eventsListView, "Spring regatta"));
        assertNull(row(tabs, R.id.eventsListView, "Evening training"));
        // DAN has saved nothing, so once settled his list shows the empty text.
        tabs = events(DAN, DAN_PASSWORD);
        tabs.findViewById(R.id.myEventsButton).performClick();
        settle();
        assertTrue(screenText(tabs).contains("No events scheduled"));
    }

    @Test
    public void searchFindsEventsByTitleDescriptionOrPlace() throws Exception {
        MainTabBarActivity tabs = events(ANN, ANN_PASSWORD);
        tabs.invalidateOptionsMenu();
        settle();
        MenuItem item = shadowOf(tabs).getOptionsMenu().findItem(R.id.search);
        item.expandActionView();
        String[] titles = {"Annual general meeting", "Spring regatta", "Evening training", "Lakeside training camp"};
        // queries[i] should match titles[i] alone, through its title, description or place. Each
        // pass checks all four titles, each present or absent as required.
        String[] queries = {"general MEETING", "home regatta", "water bottle", "centre"};
        for (int i = 0; i < queries.length; i++) {
            ((SearchView) item.getActionView()).setQuery(queries[i], false);
            for (String title : titles) assertEquals(queries[i] + ": " + title, title == titles[i], row(tabs, R.id.eventsListView, title) != null);
        }

        // back from an event found by the search whose saving changed, the events reload: the search runs again over them
        ((SearchView) item.getActionView()).setQuery("regatta", false);
        tapRow(tabs, R.id.eventsListView, "Spring regatta");
        detail(tabs, R.id.myEventsButton).performClick();
        settle();
        club("Events", 201).addProperty("Title", "Spring regatta and picnic"); // renamed meanwhile
        tabs.onBackPressed();
        assertNotNull(row(tabs, R.id.eventsListView, "Spring regatta and picnic"));
    }

    @Test
    public void anEventShowsItsOccurrenceAndOpensItsPlaceRsvpAndPdf() throws Exception {
        MainTabBarActivity tabs = events(ANN, ANN_PASSWORD);
        open(tabs, 7, "Evening training");
        String shown = screenText(tabs);
        // The detail shows lower-case am/pm, and the weekly rule names day 7's weekday.
        assertTrue(shown, shown.contains(date("EEEE d MMMM", 7) + " at 6:00pm - 7:30pm\nBoathouse\nOccurs weekly on " + date("EEEE", 7) + "\n"));
        detail(tabs, R.id.locationButton).performClick();
        settle();
        assertTrue(screenText(tabs).contains("Boathouse\n1 River Walk, Riverside CA 92501\n"));
        // Two backs: the first closes the place, the second the detail, leaving the list for the
        // next open().
        tabs.onBackPressed();
        tabs.onBackPressed();

        open(tabs, 12, "Spring regatta"); // mailto: the mail app, with a subject
        detail(tabs, R.id.rsvpButton).performClick();
        // The subject is URL-encoded, with spaces as %20.
        assertEquals("mailto:regatta@riverside-rowing.example?subject=RSVP%20for%20Spring%20regatta", shadowOf(tabs).getNextStartedActivity().getDataString());
        tapLink(detail(tabs, R.id.descriptionTextView), "http://riverside-rowing.example/regatta"); // the club's own site: in the app
        settle();
        assertEquals("http://riverside-rowing.example/regatta", shadowOf((WebView) tabs.findViewById(R.id.webViewContent)).getLastLoadedUrl());
        tabs.onBackPressed();
        tabs.onBackPressed();
        open(tabs, 30, "Lakeside training camp"); // the club's own site: in the app
        detail(tabs, R.id.rsvpButton).performClick();
        settle();
        assertEquals("http://riverside-rowing.example/camp", shadowOf((WebView) tabs.findViewById(R.id.webViewContent)).getLastLoadedUrl());
        tabs.onBackPressed();
        tabs.onBackPressed();
        open(tabs, 45, "Annual general meeting"); // the PDF: in the viewer outside the app
        detail(tabs, R.id.pdfButton).performClick();
        // The PDF's own address is encoded into the url parameter of the Google Docs viewer
        // address.
        assertEquals("https://docs.google.com/viewer?embedded=true&url=http%3A%2F%2Friverside-rowing.example%2Ffiles%2Fagm-agenda.pdf",
                shadowOf(tabs).getNextStartedActivity().getDataString());
    }

    @Test
    public void anEventWithoutAnEndShowsItsStart() throws Exception {
        club("Events", 201).remove("EndDateUTC"); // the regatta, opened from the news feed
        MainTabBarActivity tabs = openTabs(ANN, ANN_PASSWORD, CLUB);
        tapRow(tabs, R.id.newsListView, "Spring regatta");
        // Without EndDateUTC the end shown equals the start, 8:00am - 8:00am.
        assertTrue(screenText(tabs).contains(date("EEEE d MMMM", 12) + " at 8:00am - 8:00am\n"));
    }

    @Test
    public void savedEventsGoToTheServerAndWhenAskedToTheCalendar() throws Exception {
        // Installed before the tab opens, so the calendar exists when the app writes to it.
        DeviceCalendar.install();
        MainTabBarActivity tabs = events(ANN, ANN_PASSWORD);
        toggle(tabs, 7, "Evening training").performClick(); // from the list, into the calendar
        assertTrue(screenText(tabs).contains("Store this event in your calendar?"));
        answer(BUTTON_POSITIVE);
        // Robolectric records the permission request. The test grants both and replays the result
        // to the activity with the same code and arrays, as the system would.
        PermissionsRequest asked = shadowOf(tabs).getLastRequestedPermission();
        assertArrayEquals(new String[] {READ_CALENDAR, WRITE_CALENDAR}, asked.requestedPermissions);
        shadowOf(tabs).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
        tabs.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        settle();
        // 201, the regatta, was saved before; 202 is the training just saved.
        assertEquals("[201,202]", myEvents());
        assertTrue(toggle(tabs, 7, "Evening training").isSelected());
        // The query joins duration and rrule. The 6:00 to 7:30 PM training gives P90M and a weekly
        // rule, compared only up to BYDAY, whose value follows the run's weekday.
        try (Cursor event = DeviceCalendar.db.rawQuery("SELECT duration || ' ' || rrule FROM events WHERE title='Evening training'", null)) {
            assertTrue(event.moveToFirst());
            assertTrue(event.getString(0).startsWith("P90M FREQ=WEEKLY;INTERVAL=1;WKST=SU;BYDAY="));
        }

        open(tabs, 30, "Lakeside training camp"); // from the detail, not into the calendar
        Button save = detail(tabs, R.id.myEventsButton);
        assertEquals("Save to My Events", save.getText().toString());
        save.performClick();
        // The negative answer saves to My Events but not to the calendar, so the camp, 203, is
        // added while its calendar count stays 0.
        answer(BUTTON_NEGATIVE);
        assertEquals("Remove from My Events", save.getText().toString());
        assertEquals("[201,202,203]", myEvents());
        assertEquals(0, DeviceCalendar.count("Lakeside training camp"));
        tabs.onBackPressed(); // the list reloads
        tabs.findViewById(R.id.myEventsButton).performClick();
        for (String title : new String[] {"Evening training", "Spring regatta", "Lakeside training camp"}) {
            assertNotNull(title, row(tabs, R.id.eventsListView, title));
        }
        row(tabs, R.id.eventsListView, "Lakeside training camp").findViewById(R.id.userEventButton).performClick(); // removed: it leaves My Events
        assertNull(row(tabs, R.id.eventsListView, "Lakeside training camp"));
    }

    // the system saves an event's detail and the place opened from it, and re-creates them, say after a configuration change
    @Test
    public void anEventAndItsPlaceAreRecreated() throws Exception {
        MainTabBarActivity tabs = events(ANN, ANN_PASSWORD);
        open(tabs, 7, "Evening training");
        detail(tabs, R.id.locationButton).performClick();
        settle();
        Bundle state = new Bundle();
        // The state is saved through the instrumentation, then a new MainTabBarActivity is built
        // and set up from that Bundle, as Android does on re-creation.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(tabs, state);
        tabs = Robolectric.buildActivity(MainTabBarActivity.class).setup(state).get();
        assertNotNull(row(tabs, R.id.eventsListView, "Evening training")); // back on the events
    }

    @Test
    public void removingAnEventAsksWhetherToRemoveItFromTheCalendarToo() throws Exception {
        DeviceCalendar.install();
        // Granted on the application up front, so removal asks no permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
        // ANN's MyEvents becomes [201,202], and both events already have rows in calendar 1 of the
        // device database.
        ApiServer.member(ANN, CLUB).getAsJsonObject("MemberInfo").getAsJsonArray("MyEvents").add(202);
        DeviceCalendar.db.execSQL("INSERT INTO events (calendar_id, title) VALUES (1, 'Spring regatta'), (1, 'Evening training')"); // saved before
        MainTabBarActivity tabs = events(ANN, ANN_PASSWORD);
        open(tabs, 12, "Spring regatta"); // from the detail, and from the calendar
        Button remove = detail(tabs, R.id.myEventsButton);
        remove.performClick();
        assertTrue(screenText(tabs).contains("Remove this event from your calendar?"));
        answer(BUTTON_POSITIVE);
        assertEquals("Save to My Events", remove.getText().toString());
        // Only 202 remains once the regatta's 201 is removed, and its calendar row is gone.
        assertEquals("[202]", myEvents());
        assertEquals(0, DeviceCalendar.count("Spring regatta"));
        tabs.onBackPressed();

        toggle(tabs, 7, "Evening training").performClick(); // from the list, keeping the calendar's copy
        // The negative answer removes the training from My Events but leaves its calendar row, so
        // the count stays 1.
        answer(BUTTON_NEGATIVE);
        assertEquals("[]", myEvents());
        assertFalse(toggle(tabs, 7, "Evening training").isSelected());
        assertEquals(1, DeviceCalendar.count("Evening training"));
    }

    @Test
    public void aSharedEventCarriesItsDatesRecurrencePlaceAndDescription() throws Exception {
        // Registers an app answering ACTION_SEND for text/plain, so the share chooser lists a
        // Message entry.
        install("com.android.mms", Intent.ACTION_SEND, "text/plain");
        MainTabBarActivity tabs = events(ANN, ANN_PASSWORD);
        shadowOf(tabs).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        open(tabs, 7, "Evening training");
        detail(tabs, R.id.eventShareButton).performClick();
        android.app.AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Message", chooser.getListView().getAdapter().getItem(0));
        shadowOf(chooser).clickOnItem(0);
        Intent message = awaitStarted(tabs);
        assertEquals(Intent.ACTION_SEND, message.getAction());
        // The date in the text is that of day offset -14, not the tapped day 7, with the weekday
        // taken from the same offset. Lines are separated with CRLF.
        assertTrue(message.getStringExtra(Intent.EXTRA_TEXT).contains("Evening training\r\nEvent Date: " + date("EEE MMM d, yyyy", -14)
                + " at 6:00PM - 7:30PM.(Occurs weekly on " + date("EEEE", -14) + ")\r\nLocation: Boathouse.\r\nBring your kit and a water bottle."));
    }

    @Test
    public void theAlbumButtonOpensTheAlbumInThePhotosTabForMembersWhoMaySeeIt() throws Exception {
        club("News", 301).addProperty("AlbumId", 22); // the masters' album, for category 1
        MainTabBarActivity tabs = openTabs(CARLA, CARLA_PASSWORD, CLUB);
        tapRow(tabs, R.id.newsListView, "Boathouse roof repairs finished");
        // CARLA gets the news item without the album button; ANN, who may see album 22, gets it.
        assertFalse(tabs.findViewById(R.id.albumButton).isShown());
        tabs = openTabs(ANN, ANN_PASSWORD, CLUB);
        tapRow(tabs, R.id.newsListView, "Boathouse roof repairs finished");
        tabs.findViewById(R.id.albumButton).performClick();
        settle();
        // The count line tells the albums apart: one item for album 22, four for the regatta's.
        assertTrue(screenText(tabs).contains("1 Photos/Videos"));

        ((BottomNavigationView) tabs.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_events);
        open(tabs, 12, "Spring regatta"); // an event's album
        detail(tabs, R.id.albumButton).performClick();
        settle();
        assertTrue(screenText(tabs).contains("4 Photos/Videos"));
    }

    // guests save nothing; neither does a failed call (the toggle turns back) or a refused calendar permission;
    // a failed feed shows no_events_scheduled
    @Test
    public void guestsFailuresAndRefusalsSaveNothing() throws Exception {
        MainTabBarActivity tabs = events(GUEST, GUEST_PASSWORD);
        // A guest's toggle asks no calendar question, and the detail hides the save button.
        toggle(tabs, 7, "Evening training").performClick();
        assertFalse(screenText(tabs).contains("Store this event in your calendar?"));
        open(tabs, 7, "Evening training");
        assertFalse(detail(tabs, R.id.myEventsButton).isShown());

        tabs = events(ANN, ANN_PASSWORD);
        toggle(tabs, 7, "Evening training").performClick();
        // The request sent after the negative answer fails with 500, so the toggle returns to
        // unselected.
        ApiServer.answerNext(500, "{\"Message\":\"The server is down.\"}");
        answer(BUTTON_NEGATIVE);
        assertFalse(toggle(tabs, 7, "Evening training").isSelected());
        toggle(tabs, 7, "Evening training").performClick();
        answer(BUTTON_POSITIVE);
        PermissionsRequest asked = shadowOf(tabs).getLastRequestedPermission();
        // Both permissions are denied, so MyEvents stays [201].
        tabs.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        settle();
        assertEquals("[201]", myEvents());

        club("Events", 204).remove("StartDateUTC"); // the feed fails
        tabs = events(ANN, ANN_PASSWORD);
        assertTrue(screenText(tabs).contains("No events scheduled"));
    }
}
