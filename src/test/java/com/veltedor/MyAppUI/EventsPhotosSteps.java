/*
 * Helpers for Robolectric steps through the events and photos screens: signing in and picking a
 * bottom tab, finding and tapping list or grid rows by their exact text, turning a calendar to a
 * day and tapping its cell, and looking up items in the club's JSON. They also set up the device
 * side those screens use: apps that resolve an intent, a calendar provider backed by an in-memory
 * SQLite database, and a media store that keeps the bytes written to each picture. Each UI step
 * ends with settle() so that layouts and posted work finish before the next lookup.
 * DeviceCalendar.db and DeviceMediaStore.pictures are static and shared with the tests, and each
 * is reset only by its provider's install().
 */
package com.veltedor.MyAppUI;

import static com.veltedor.TestHelper.*;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;


import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.*;

// steps through the events and photos screens, and the parts of the device those jobs hand off to
final class EventsPhotosSteps {
    static final String CARLA = "carla.cole@mail.example", CARLA_PASSWORD = "Sculler-31"; // org 1, category 2 only
    static final String DAN = "dan.dale@mail.example", DAN_PASSWORD = "Coxswain-8"; // org 1, no events, may not upload

    // runs the pending work and lets the clock run on, so that layouts and scrolls finish
    static void settle() {
        // Work already queued runs first; idling the main looper for two seconds then runs
        // anything posted with a delay of up to that long.
        drain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    // signs in and opens the tab with the bottom navigation
    static MainTabBarActivity tab(String email, String password, int tabId) throws ClassNotFoundException {
        MainTabBarActivity tabs = openTabs(email, password, CLUB);
        ((BottomNavigationView) tabs.findViewById(R.id.navigation)).setSelectedItemId(tabId);
        settle();
        return tabs;
    }

    // the shown row of the list or grid that has the text, or null
    static View row(Activity activity, int listId, String text) {
        // Settling first makes the list's children reflect its latest data. Only rows laid out on
        // screen are searched, so a row scrolled out of view gives null.
        settle();
        AbsListView list = activity.findViewById(listId);
        // Rows are checked from the top of the laid-out children, and the first whose subtree has
        // a TextView with exactly this text is returned.
        for (int i = 0; i < list.getChildCount(); i++) if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
        return null;
    }

    static void tapRow(Activity activity, int listId, String text) {
        View row = row(activity, listId, text);
        // The searched text is the failure message, so a missing row is named in the test output.
        assertNotNull(text, row);
        AbsListView list = activity.findViewById(listId);
        // The position comes from the list itself because child indexes and adapter positions
        // differ once the list has scrolled; the id passed is 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
        settle();
    }

    static boolean hasText(View view, String text) {
        // The whole text must be equal, not just contained, so "Boat" does not match a row reading
        // "Boathouse".
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        // The instanceof test in the loop condition ends the search at once for views that have no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    static Calendar day(int fromToday) {
        // getInstance takes the current time of day, which the result keeps.
        Calendar day = Calendar.getInstance();
        // Calendar.add carries over month and year ends, so a day after the 31st of January is the
        // 1st of February.
        day.add(Calendar.DATE, fromToday);
        return day;
    }

    // the calendar's cell of the day, once the arrows have turned the calendar to its month
    static TextView dayCell(Activity activity, int fromToday) throws ReflectiveOperationException {
        settle();
        MaterialCalendarView calendar = activity.findViewById(R.id.calendarView);
        CalendarDay day = CalendarDay.from(day(fromToday));
        // At most 12 arrow taps are made, and the loop stops as soon as the shown month number
        // equals the target's. If the loop ends without a match, find may return null.
        for (int i = 0; i < 12 && calendar.getCurrentDate().getMonth() != day.getMonth(); i++) {
            ((ViewGroup) calendar.getChildAt(0)).getChildAt(calendar.getCurrentDate().isBefore(day) ? 2 : 0).performClick();
            settle();
        }
        return find(calendar, day);
    }

    private static TextView find(View view, CalendarDay day) throws ReflectiveOperationException {
        // Only cells that are shown, with every ancestor visible, are compared, so cells on hidden
        // pages of the calendar are skipped. A CheckedTextView is treated as a leaf and is not
        // searched inside.
        if (view instanceof CheckedTextView && view.isShown()) {
            Method getDate = view.getClass().getMethod("getDate"); // of the package-private DayView
            // Reflection cannot invoke even a public method through a class that is not public
            // without this call; it would throw IllegalAccessException.
            getDate.setAccessible(true);
            // A shown cell for another date gives null here, and the caller's loop goes on to its
            // siblings.
            return day.equals(getDate.invoke(view)) ? (TextView) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), day);
            if (found != null) return found;
        }
        return null;
    }

    static void tapDay(Activity activity, int fromToday) throws ReflectiveOperationException {
        // dayCell returns null when no cell matches, and the click then throws a
        // NullPointerException.
        dayCell(activity, fromToday).performClick();
        settle();
    }

    // an item of the stand-in's organisation 1
    static JsonObject club(String collection, int id) {
        // The call is qualified because this class's own club(String, int) hides the statically
        // imported club() of the same name. The first item whose Id matches is returned, and null
        // if none does.
        for (JsonElement item : com.veltedor.TestHelper.club().getAsJsonArray(collection)) {
            if (item.getAsJsonObject().get("Id").getAsInt() == id) return item.getAsJsonObject();
        }
        return null;
    }

    // an app on the device that takes the intent
    static void install(String packageName, String action, String type) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        // Resolving needs an activity name as well as a package, so the package plus ".Main" is
        // used.
        app.activityInfo.name = packageName + ".Main";
        // The app is registered for an intent built from just this action and MIME type, so
        // queries for that action and type find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action).setType(type), app);
    }

    // a content provider of the device
    public static class DeviceProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 1; }
        public String getType(Uri uri) { return null; }
    }

    // the calendar provider: the owner's calendar 1 and its events
    public static class DeviceCalendar extends DeviceProvider {
        /**
         * Static so that tests can call count() without a provider instance. It is set in
         * onCreate, so install() must run first.
         */
        static SQLiteDatabase db;

        static void install() {
            // The authority makes the resolver route calendar URIs here; Robolectric creates the
            // provider and calls its onCreate.
            Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
        }

        static long count(String title) {
            // Counts rows whose title is equal, whatever their deleted flag holds.
            return android.database.DatabaseUtils.queryNumEntries(db, "events", "title=?", new String[] {title});
        }

        public boolean onCreate() {
            // A null path gives an in-memory database, so each install starts with no events.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_access_level)");
            // The calendars table holds one calendar, with id 1.
            db.execSQL("INSERT INTO calendars VALUES (1, 700)");
            // Columns are untyped apart from the key; deleted defaults to 0, so events inserted
            // without it read as not deleted.
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id, title, description, eventLocation, eventTimezone,"
                    + " dtstart, dtend, duration, rrule, deleted DEFAULT 0)");
            return true;
        }

        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The table is the URI's last segment, so a URI ending in "calendars" reads calendars
            // and one ending in "events" reads events; groupBy and having are not used.
            return db.query(uri.getLastPathSegment(), columns, where, args, null, null, order);
        }

        public Uri insert(Uri uri, ContentValues values) {
            // Every insert goes to events, whatever the URI. The new row id is appended, so the
            // first event inserted at .../events comes back as .../events/1.
            return ContentUris.withAppendedId(uri, db.insert("events", null, values));
        }

        public int delete(Uri uri, String where, String[] args) {
            // The given where and args are ignored, and only the row whose id ends the URI is
            // removed. parseId throws if the last segment is not a number.
            return db.delete("events", "_id=" + ContentUris.parseId(uri), null);
        }
    }

    // the media store: the bytes of each picture put in it
    public static class DeviceMediaStore extends DeviceProvider {
        /**
         * Static so that tests can read what the app wrote; install() empties it.
         */
        static final List<ByteArrayOutputStream> pictures = new ArrayList<>();

        static void install() {
            pictures.clear();
            // The "media" authority routes media store URIs here.
            Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        }

        public Uri insert(Uri uri, ContentValues values) {
            // Each insert gets a new stream, and its id is the list size after adding, starting at
            // 1. The second picture, for example, gets .../2 and the stream at index 1.
            pictures.add(new ByteArrayOutputStream());
            Uri picture = ContentUris.withAppendedId(uri, pictures.size());
            // Registering the stream for the new URI makes an output stream opened on that URI
            // write into the list's entry.
            shadowOf(getContext().getContentResolver()).registerOutputStream(picture, pictures.get(pictures.size() - 1));
            return picture;
        }
    }
}
