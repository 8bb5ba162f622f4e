/*
 * Gives callers one entry point per model type. Each method wraps the model and context in a
 * ShareableContent subtype and hands it to ShareChooser.share, which shows a target dialog on that
 * context. The context should be an Activity, because the share paths cast it to one.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;

import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.NewsEvent;

public class ShareManager {
    public static void shareNewsEvent(Context context, final NewsEvent newsEvent) {
        ShareChooser.share(new ShareableContentNewsEvent(context, newsEvent));
    }

    public static void shareEvent(Context context, final Event event) {
        ShareChooser.share(new ShareableContentEvent(context, event));
    }

    public static void shareTwitter(Context context, final NewsEvent newsEvent) {
        ShareChooser.share(new ShareableContentTwitter(context, newsEvent));
    }

    public static void shareInstagram(Context context, final NewsEvent newsEvent) {
        ShareChooser.share(new ShareableContentInstagram(context, newsEvent));
    }

    public static void shareImageAsset(Context context, final ImageAsset imageAsset) {
        ShareChooser.share(new ShareableContentImageAsset(context, imageAsset));
    }
}
