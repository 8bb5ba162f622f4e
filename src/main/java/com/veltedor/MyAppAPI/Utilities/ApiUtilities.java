/*
 * Small static helpers for the API layer: null-or-empty checks, a connectivity check that also
 * broadcasts "NO_NETWORK", email validation, string tweaks for display, and calendar arithmetic on
 * Date values. The date helpers use Calendar.getInstance, so they work in the device's default
 * time zone. startOfMonth builds on startOfDay, and endOfMonth builds on startOfMonth.
 */
package com.veltedor.MyAppAPI.Utilities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

public class ApiUtilities {

    public static boolean isStringNullOrEmpty(String string) {
        return string == null || string.isEmpty();
    }

    public static boolean isCollectionNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    // checks the connection, and tells the screens listening for "NO_NETWORK" when there is none
    public static boolean isNetworkAvailable() {
        // Reading the active network requires the ACCESS_NETWORK_STATE permission.
        ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isAvailable = networkInfo != null && networkInfo.isConnected();
        // Every failed check sends another broadcast. The broadcast stays inside the app because
        // it goes through LocalBroadcastManager.
        if (!isAvailable)
            LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(new Intent("NO_NETWORK"));
        return isAvailable;
    }

    public static boolean isValidEmail(String email) {
        // Null and empty strings are rejected before the platform's email pattern is tried.
        return !isStringNullOrEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String capitalizeEachWord(String string) {
        if (isStringNullOrEmpty(string))
            return string;
        StringBuilder result = new StringBuilder();
        boolean startOfWord = true;
        // Only the first character after whitespace is uppercased, and the rest are left as they
        // are. For example, "hello  mcDONALD" gives "Hello  McDONALD", and "o'neil-smith" gives
        // "O'neil-smith".
        for (char c : string.toCharArray()) {
            result.append(startOfWord ? Character.toUpperCase(c) : c);
            // Any whitespace character marks the next character as a word start, so runs of
            // spaces, tabs or newlines behave the same as a single space.
            startOfWord = Character.isWhitespace(c);
        }
        return result.toString();
    }

    public static String removeHttpFromUrl(String url) {
        return url == null ? null : url.replaceFirst("^(?i)https?://", "");
    }

    // dates ---------------------------------------------------------------------------------------

    public static boolean datesHaveEqualDate(Date date1, Date date2) {
        // A null on either side counts as not equal, even when both are null.
        if (date1 == null || date2 == null)
            return false;
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        // Year and day of year are compared in the default zone, so two instants on the same UTC
        // day can differ here.
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
    }

    public static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date startOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        // Starting from startOfDay zeroes the time before the day is set to 1.
        calendar.setTime(startOfDay(date));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    // the last moment of the month's last day
    public static Date endOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startOfMonth(date));
        // Adding a month to the first day and then taking away 1 ms gives 23:59:59.999 on the last
        // day, whether the month has 28, 29, 30 or 31 days.
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }
}
