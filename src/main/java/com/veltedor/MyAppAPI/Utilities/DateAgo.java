/*
 * Turns a past date into a rough elapsed-time phrase by dividing the milliseconds since then by
 * fixed unit lengths, largest first.
 */
package com.veltedor.MyAppAPI.Utilities;

import java.util.Date;

// how long ago a date was, in words
public class DateAgo {
    /**
     * Months count as 30 days and years as 365, so 45 days reads as 1 month and 29 days as 4
     * weeks.
     */
    private static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR, WEEK = 7 * DAY, MONTH = 30 * DAY, YEAR = 365 * DAY;
    private static final long[] UNITS = { YEAR, MONTH, WEEK, DAY, HOUR, MINUTE };
    private static final String[] NAMES = { "year", "month", "week", "day", "hour", "minute" };
    private static final String[] SHORT_NAMES = { "y", "mo", "w", "d", "h", "m" };

    // e.g. "3 hours ago"
    public static String timeAgo(Date date) {
        return timeAgo(date, false);
    }

    // e.g. "3h"
    public static String timeAgoSimple(Date date) {
        return timeAgo(date, true);
    }

    private static String timeAgo(Date date, boolean simple) {
        if (date == null) return "";
        long elapsed = new Date().getTime() - date.getTime();
        for (int i = 0; i < UNITS.length; i++) {
            // Integer division truncates, so 1 hour 59 minutes gives 1 hour. A future date makes
            // every count zero or negative and falls through to the "now" text.
            long count = elapsed / UNITS[i];
            if (count > 0) return simple ? count + SHORT_NAMES[i] : count + " " + NAMES[i] + (count == 1 ? "" : "s") + " ago";
        }
        return simple ? "now" : "just now";
    }
}
