/*
 * Exposes album calls as static methods that pass requests to ApiService with authentication on,
 * so each result reaches the caller's callback asynchronously.
 */
package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ImageAsset;

public class AlbumService {
    public static void getAlbumDetails(int albumId, final ApiServiceCallback<Album> callback) {
        ApiService.apiRequest(ApiConstants.Services.albumURL(albumId), HttpRequestType.GET, true, callback);
    }

    /**
     * Builds a JSON body that marks the asset as an image and gives its URL and pixel size, then
     * POSTs it to the album's add-media URL. The reply becomes an ImageAsset.
     */
    public static void addImage(String url, int width, int height, int albumId, ApiServiceCallback<ImageAsset> callback) {
        JsonObject postData = new JsonObject();
        postData.addProperty("AssetType", ImageAsset.MediaAssetType.Image.getValue());
        postData.addProperty("Url", url);
        postData.addProperty("Width",  width);
        postData.addProperty("Height", height);
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.albumAddMediaUrl(albumId), HttpRequestType.POST, postData, true, callback);
    }
}
