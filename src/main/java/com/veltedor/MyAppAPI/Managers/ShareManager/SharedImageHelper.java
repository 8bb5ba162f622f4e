/*
 * Turns an image given as an ImageAsset, a URL or a Bitmap into a local Uri that can be shared.
 * Each constructor sets only one of the three sources. getLocalUri tries them in a fixed order
 * (asset, URL, bitmap), returning the first non-null Uri that UrlUtilities produces, and returns
 * null if none succeeds. Width and height are passed to every attempt, and for assets they also
 * choose which URL is used.
 */
package com.veltedor.MyAppAPI.Managers.ShareManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.UrlUtilities;

public class SharedImageHelper {
    /**
     * At most one of these fields is set by any constructor; the others stay null.
     */
    private Bitmap bitmap;
    private String imageUrl;
    private ImageAsset imageAsset;

    public SharedImageHelper(ImageAsset imageAsset) {
        this.imageAsset = imageAsset;
    }

    public SharedImageHelper(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public SharedImageHelper(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Return a Local Uri for sharable image
     * @param context current application context
     * @return Local Uri for sharable image
     */
    public Uri getLocalUri(Context context, int width, int height) {
        //attempt on imageAsset
        String assetUrlString = getUrlForAsset(width, height);
        // A null or empty URL skips the download and falls through to the next source.
        if (assetUrlString != null && !assetUrlString.isEmpty()) {
            Uri localImageUri = UrlUtilities.getLocalUriForDownloadedImageUrl(context, assetUrlString, width, height);
            if (localImageUri != null) {
                return localImageUri;
            }
        }

        //attempt on imageUrl
        if (! ApiUtilities.isStringNullOrEmpty(imageUrl)) {
            // Reached when no asset was given or its download failed.
            Uri localImageUri = UrlUtilities.getLocalUriForDownloadedImageUrl(context, imageUrl, width, height);
            if (localImageUri != null) {
                return localImageUri;
            }
        }

        //attempt on imageBitmap
        if (bitmap != null) {
            //save the image and return the local Uri
            Uri localImageUri = UrlUtilities.getLocalUriForBitmap(bitmap, width, height);
            // The bitmap is the last resort and is tried only when both URL attempts gave nothing.
            if (localImageUri != null) {
                return localImageUri;
            }
        }

        // Null tells the caller that no source produced a local image.
        return null;
    }

    /**
     * Returns null when there is no asset, so getLocalUri moves on to the other sources.
     */
    private String getUrlForAsset(int width, int height) {
        if (imageAsset == null) {
            return null;
        }

        // Videos always use their thumbnail, whatever size was asked for.
        if (imageAsset.assetType == ImageAsset.MediaAssetType.Video) {
            return imageAsset.thumbnailUrl;
        }

        // A negative dimension selects the unsized source URL; for example, (-1, 200) gives the
        // source URL, while (300, 200) or (0, 0) asks for a sized URL.
        if (width < 0 || height < 0) {
            return imageAsset.getSourceUrlString();
        } else {
            return imageAsset.getAbsoluteUrlString(width, height);
        }
    }
}
