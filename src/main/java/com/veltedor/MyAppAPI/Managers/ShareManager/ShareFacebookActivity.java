/*
 * Packs the title, body, image URL and source URL of a Facebook share into an Intent aimed at this
 * class, each under one of the four public key constants; any code that reads the Intent must use
 * the same keys.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;
import android.content.Intent;

public class ShareFacebookActivity {
    // Extra keys for the title, body, image URL and source URL of a Facebook share.
    public static String FACEBOOK_TITLE = "FACEBOOK_TITLE";
    public static String FACEBOOK_BODY = "FACEBOOK_BODY";
    public static String FACEBOOK_IMAGE_URL = "FACEBOOK_IMAGE_URL";
    public static String FACEBOOK_SOURCE_URL = "FACEBOOK_SOURCE_URL";
    /**
     * Null arguments are stored as null extras, and the context only supplies the package for the
     * explicit component.
     */
    static Intent getIntent(Context context, String title, String body, String imageUrl, String sourceUrl){
        Intent intent = new Intent(context, ShareFacebookActivity.class);
        intent.putExtra(ShareFacebookActivity.FACEBOOK_TITLE, title);
        intent.putExtra(ShareFacebookActivity.FACEBOOK_BODY, body);
        intent.putExtra(ShareFacebookActivity.FACEBOOK_IMAGE_URL, imageUrl);
        intent.putExtra(ShareFacebookActivity.FACEBOOK_SOURCE_URL, sourceUrl);
        return intent;
    }
}
