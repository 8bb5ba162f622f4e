/*
 * Mirrors app events into the device calendar through the Android CalendarContract provider, with
 * each public call gated on a runtime calendar permission. getCalendarId picks the target calendar
 * once and caches it statically. addEvent writes through getContentValues, which also uses that
 * calendar. removeEvent and isEventInCalendar match events by that calendar and the exact title
 * rather than by a stored event id. getContentValues converts an Event into provider columns,
 * using DURATION plus RRULE for recurring events and DTEND otherwise.
 */
package com.veltedor.MyAppAPI.Managers;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import androidx.core.app.ActivityCompat;

import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Utilities.AppContext;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class CalendarManager {
    /**
     * -1 means not yet looked up; after the first call it holds an owner calendar's id or the
     * fallback 1.
     */
    private static int calendarId = -1;

    private static int getCalendarId() {
        if(calendarId != -1) return calendarId;

        // The fallback 1 is assigned before querying, so it is the cached answer when the query
        // returns no cursor or no calendar has owner access.
        calendarId = 1;

        Uri calendars = Uri.parse("content://com.android.calendar/calendars");
        ContentResolver contentResolver = AppContext.context.getContentResolver();
        Cursor calendarsCursor = contentResolver.query(calendars, new String[] { "_id", "calendar_access_level"}, null, null, null);
        if(calendarsCursor == null) return calendarId;
        calendarsCursor.moveToFirst();
        for(int i = 0; i < calendarsCursor.getCount(); i++) {
            // Scans every row, and when several calendars have owner access the last one wins; for
            // example, rows (3, owner) and (7, owner) give 7.
            if(calendarsCursor.getInt(1) == CalendarContract.Calendars.CAL_ACCESS_OWNER) calendarId = calendarsCursor.getInt(0);
            calendarsCursor.moveToNext();
        }
        calendarsCursor.close();
        return calendarId;
    }

    static void addEvent(Event event) {
        // Without write permission the insert is skipped silently and the caller gets no signal.
        if (ActivityCompat.checkSelfPermission(AppContext.context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
            return;

        ContentResolver contentResolver = AppContext.context.getContentResolver();

        ContentValues values = getContentValues(event);
        // All inserted columns come from getContentValues, which yields an empty set when either
        // date is missing.
        contentResolver.insert(CalendarContract.Events.CONTENT_URI, values);
    }

    static void removeEvent(Event event) {
        if (ActivityCompat.checkSelfPermission(AppContext.context, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED)
            return;

        ContentResolver contentResolver = AppContext.context.getContentResolver();

        final int calendarId = getCalendarId();
        // The title goes in as a selection argument while the numeric calendar id is concatenated
        // into the selection; String.valueOf turns a null title into the text "null".
        Cursor cursor = contentResolver.query(CalendarContract.Events.CONTENT_URI,
                new String[] {"_id", "title" }, "calendar_id=" + calendarId + " AND title=?",
                new String[] { String.valueOf(event.title) }, null);
        if(cursor == null) return;
        // Each matching row is deleted through its own URI, so every same-titled event in that
        // calendar is removed.
        while (cursor.moveToNext()) {
            final long eventId = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID));
            final Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
            contentResolver.delete(eventUri, null, null);
        }
        cursor.close();
    }

    public static boolean isEventInCalendar(Event event) {
        if (ActivityCompat.checkSelfPermission(AppContext.context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED)
            return false;
        boolean found = false;

        ContentResolver contentResolver = AppContext.context.getContentResolver();

        final int calendarId = getCalendarId();
        // Same match as removeEvent, but rows the provider has flagged as deleted are excluded.
        Cursor cursor = contentResolver.query(CalendarContract.Events.CONTENT_URI,
                new String[] {"_id", "title" }, "calendar_id=" + calendarId + " AND title=? AND deleted != 1",
                new String[] { String.valueOf(event.title) }, null);
        if(cursor == null) return false;
        // Any matching row counts as present.
        if(cursor.getCount() != 0) found = true;
        cursor.close();
        return found;
    }

    private static ContentValues getContentValues(Event event) {
        ContentValues values = new ContentValues();

        // Without both dates no column is set at all, not even the title or calendar id.
        if (event.startDate == null || event.endDate == null) return values;

        if (event.recurrenceInfo != null) {
            // Recurring events carry a duration instead of an end time; the span is truncated to
            // whole minutes, so a 90-minute span gives "P90M".
            long duration = event.endDate.getTime() - event.startDate.getTime();
            values.put(CalendarContract.EventsEntity.DURATION, "P" + TimeUnit.MILLISECONDS.toMinutes(duration) + "M");
            values.put(CalendarContract.EventsEntity.DTSTART, event.startDate.getTime());
            values.put(CalendarContract.EventsEntity.RRULE, event.recurrenceInfo.getRruleString());
        } else {
            values.put(CalendarContract.EventsEntity.DTSTART, event.startDate.getTime());
            values.put(CalendarContract.EventsEntity.DTEND, event.endDate.getTime());
        }

        values.put(CalendarContract.EventsEntity.TITLE, event.title);
        values.put(CalendarContract.EventsEntity.DESCRIPTION, event.description);
        // Location falls back to an empty string when orgLocation is null.
        values.put(CalendarContract.EventsEntity.EVENT_LOCATION, event.orgLocation == null ? "" : event.orgLocation.name);
        // Start and end are stored as epoch milliseconds, and the timezone column gets the
        // device's default zone id.
        values.put(CalendarContract.EventsEntity.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.EventsEntity.CALENDAR_ID, getCalendarId());

        return values;
    }
}
