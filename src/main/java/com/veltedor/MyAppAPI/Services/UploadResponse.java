package com.veltedor.MyAppAPI.Services;

import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

// where an uploaded image was stored, and the bitmap that was uploaded
public class UploadResponse implements JsonSerializableObject<UploadResponse> {
    public String url;
    /**
     * This is not in the JSON. ImageAssetService.uploadImage sets it after a successful upload.
     */
    public Bitmap uploadBitmap;

    @Override
    public UploadResponse deserialize(JsonObject jsonObject) {
        // Only Url is read from the response.
        url = new JsonParseHelper(jsonObject).getAsString("Url");
        return this;
    }
}
