/*
 * Picks an image rendition URL for a display size, and uploads bitmaps as JPEG blobs through
 * ApiService. The upload sends a bearer token read from LocalCacheManager. It wraps the caller's
 * callback so that a successful result also carries the uploaded bitmap, and it forwards progress
 * unchanged.
 */
package com.veltedor.MyAppAPI.Services;

import android.graphics.Bitmap;
import android.util.ArrayMap;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.ImageAssetItem;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

public class ImageAssetService {
    // the URL of the smallest rendition at least as big as asked, else the biggest, else the thumbnail
    public static String getUrlForAsset(ImageAsset asset, int width, int height) {
        if (asset == null) return null;
        ImageAssetItem smallestBigEnough = null, largest = null;
        if (asset.images != null) {
            for (ImageAssetItem item : asset.images) {
                // Size is ranked by width alone once both sides qualify. For example, with
                // renditions of 200x200, 400x400 and 800x800, a request for 300x300 picks 400. A
                // request for 1000x1000 finds none big enough and falls back to 800 as the
                // largest. A width and height of 0 let every item qualify, so the narrowest wins.
                if (item.width >= width && item.height >= height && (smallestBigEnough == null || item.width < smallestBigEnough.width))
                    smallestBigEnough = item;
                if (largest == null || item.width > largest.width)
                    largest = item;
            }
        }
        ImageAssetItem best = smallestBigEnough != null ? smallestBigEnough : largest;
        // A null or empty images list gives thumbnailUrl, which may itself be null.
        return best != null ? best.url : asset.thumbnailUrl;
    }

    // uploads the bitmap as a JPEG to the owner's (album's or member's) storage; the result has its URL
    public static void uploadImage(final Bitmap bitmap, String ownerId, final ApiServiceCallbackWithProgress<UploadResponse> callback) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compression at quality 90 runs on the caller's thread before the request starts. The
        // bitmap must still be valid at this point.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("Content-Type", "image/jpeg");
        // This is the Azure Blob Storage header that a PUT of a whole blob requires.
        headers.put("x-ms-blob-type", "BlockBlob");
        headers.put("authorization", "Bearer " + LocalCacheManager.getAccessToken());

        // A random UUID file name keeps repeated uploads for the same owner from writing over each
        // other.
        String url = ApiConstants.Services.uploadImageUrl(ownerId, UUID.randomUUID() + ".jpg");
        ApiService.apiRequestWithByteArrayPostData(url, HttpRequestType.PUT, headers, stream.toByteArray(), new ApiServiceCallbackWithProgress<UploadResponse>() {
            @Override
            public void result(UploadResponse result, ApiServiceErrorInfo error) {
                // The bitmap is attached only when there is a result, so the caller can show it
                // without downloading it again.
                if (result != null) result.uploadBitmap = bitmap;
                callback.result(result, error);
            }

            @Override
            public void progress(int percentComplete) {
                callback.progress(percentComplete);
            }
        });
    }
}
