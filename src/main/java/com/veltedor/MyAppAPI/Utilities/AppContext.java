/*
 * Application subclass whose onCreate fills static fields that other code reads without an
 * instance, then prepares the local cache and statistics managers. These fields hold values only
 * once onCreate has run. pnsTokenString and twitterAuthClient are not set here and are left for
 * other code to fill.
 */
package com.veltedor.MyAppAPI.Utilities;

import android.app.Application;
import android.content.Context;

import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.R;

// the application: holds the app-wide context and settings that the managers and screens read
public class AppContext extends Application {
    public static Context context;
    public static String appName;
    public static String organizationType;
    public static String pnsTokenString;
    public static TwitterAuthClient twitterAuthClient;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        appName = getString(R.string.app_name);
        organizationType = getString(R.string.organization_type);
        // The cache gets its context first because the getEmail call below reads from it.
        LocalCacheManager.setContext(context);
        LocalCacheManager.getEmail(); // sets isGuest for a remembered login
        StatisticsManager.initializeStatistics(this);
    }

    public static String getResourceString(int resId) {
        return context.getString(resId);
    }
}
