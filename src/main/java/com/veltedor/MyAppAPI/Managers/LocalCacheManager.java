/*
 * Persists login details and user settings in one private SharedPreferences file, with typed
 * getters and setters over fixed keys. setContext must run before any other method, because every
 * accessor reads the static preferences handle it creates. All writes go through userDetailsPut or
 * saveList, which commit synchronously. The static isGuest flag is derived from the email each
 * time the email is read or written.
 */
package com.veltedor.MyAppAPI.Managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class LocalCacheManager {
    /**
     * Recomputed by getEmail and setEmail; false until one of them runs.
     */
    public static boolean isGuest;

    private static SharedPreferences userDetails;
    private static Context cacheContext;


    /**
     * Opens the preference file named by a string resource, in private mode.
     */
    public static void setContext(Context context) {
        cacheContext = context;
        userDetails = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    // Accessors

    public static String getApiEnvironment() {
        // Defaults to Production when nothing was stored.
        return userDetails.getString("apiEnvironment", "Production");
    }

    public static void setApiEnvironment(String environment) {
        userDetailsPut("apiEnvironment", environment);
    }

    public static String getAccessToken() {
        // An empty string means no token; logOut writes empty strings rather than removing the
        // keys.
        return userDetails.getString("accessToken", "");
    }

    public static void setAccessToken(String token) {
        userDetailsPut("accessToken", token);
    }

    public static String getRefreshToken() {
        return userDetails.getString("refreshToken", "");
    }

    public static void setRefreshToken(String token) {
        userDetailsPut("refreshToken", token);
    }

    public static String getAccessFBToken() {
        return userDetails.getString("accessFBToken", "");
    }

    public static void setAccessFBToken(String token) {
        userDetailsPut("accessFBToken", token);
    }

    public static String getEmail() {
        String email = userDetails.getString("email", "");
        isGuest = email.length() >= 6 && (email.substring(0, 6).equals("guest@") || email.toLowerCase().endsWith("guest@company.example"));
        return email;
    }

    public static void setEmail(String email) {
        // Same rule as getEmail, applied before saving.
        isGuest = email.length() >= 6 && (email.substring(0, 6).equals("guest@") || email.toLowerCase().endsWith("guest@company.example"));
        userDetailsPut("email", email);
    }

    public static int getMemberId() {
        // 0 means no member is stored; logOut resets it to 0.
        return userDetails.getInt("id", 0);
    }

    public static void setMemberId(int id) {
        userDetailsPut("id", id);
    }

    public static int getOrganizationId() {
        return userDetails.getInt("organizationId", 0);
    }

    public static void setOrganizationId(int orgId) {
        userDetailsPut("organizationId", orgId);
    }


    public static boolean getWelcomeScreenShown(String organizationId) {
        // Organization ids are kept as an ordered string list, and membership is a linear search.
        return loadList("ShowWelcomeScreenList").indexOf(organizationId) != -1;
    }

    public static void setWelcomeScreenShown(String orgId) {
        List<String> shownOrganizationIds = loadList("ShowWelcomeScreenList");
        // Skips duplicates, so each organization id is written once.
        if(shownOrganizationIds.indexOf(orgId) == -1) {
            shownOrganizationIds.add(orgId);
            saveList(shownOrganizationIds, "ShowWelcomeScreenList");
        }
    }

    public static boolean getRememberMe() {
        // Defaults to true when never set.
        return userDetails.getBoolean("rememberMe", true);
    }

    public static void setRememberMe(boolean rememberMe) {
        userDetailsPut("rememberMe", rememberMe);
    }

    public static Date getNotificationViewedDate() {
        String dateString = userDetails.getString("notificationViewedDate", "");
        // With no stored value, a fixed early timestamp is parsed instead.
        if(dateString.length() == 0) dateString = "2010-01-01T00:00:00";

        // Parsed as GMT with the API date pattern; if parsing fails, the current time set just
        // above is returned.
        SimpleDateFormat formatter = new SimpleDateFormat(ApiConstants.DATE_AND_TIME_STRING);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = new Date();
        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) { }

        return date;
    }

    public static void setNotificationsViewed() {
        SimpleDateFormat formatter = new SimpleDateFormat(ApiConstants.DATE_AND_TIME_STRING);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Stores the current time as a GMT string in the same pattern getNotificationViewedDate
        // parses.
        userDetailsPut("notificationViewedDate", formatter.format(new Date()));
    }

    private static void userDetailsPut(String key, String value) {
        SharedPreferences.Editor editor = userDetails.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks until the preferences are saved.
        editor.commit();
    }

    private static void userDetailsPut(String key, boolean value) {
        SharedPreferences.Editor editor = userDetails.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private static void userDetailsPut(String key, int value) {
        SharedPreferences.Editor editor = userDetails.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private static boolean saveList(List<String> list, String key){
        SharedPreferences.Editor editor = userDetails.edit();

        // Lists are flattened into a size key plus one key per index; key K with [a, b] writes
        // K_size=2, K_0=a, K_1=b, and loadList reads only up to the stored size.
        editor.putInt(key + "_size", list.size());

        for(int i=0;i<list.size();i++)
            editor.putString(key + "_" + i, list.get(i));

        return editor.commit();
    }


    private static List<String> loadList(String key){
        // A missing size means an empty list, and missing entries read as empty strings.
        int size = userDetails.getInt(key + "_size", 0);

        List<String> list = new ArrayList<>();

        for(int i=0;i<size;i++)
            list.add(userDetails.getString(key + "_" + i, ""));

        return list;

    }
}
