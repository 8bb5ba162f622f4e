package com.veltedor.MyAppUI.Utilities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

// hands phone numbers, e-mail addresses and links to the apps on the device
public class LauncherUtilities {
    public static void callNumber(Context context, String phoneNumber) {
        // ACTION_DIAL only fills in the dialler, so no call permission is used; with no app to
        // take an intent, startActivity throws ActivityNotFoundException
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public static void email(Context context, String emailAddress) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress)));
    }

    // opens the link outside the app; a website typed without a scheme gets http://
    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url.trim());
        openUrl(context, uri.getScheme() == null ? Uri.parse("http://" + url.trim()) : uri);
    }

    public static void openUrl(Context context, Uri uri) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
