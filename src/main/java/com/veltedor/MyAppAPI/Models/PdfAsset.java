/*
 * Reads an asset's "Id" and "Url" from JSON. Because the JSON constructor is private, the static
 * getPdfAsset factory is the only way outside this class to build one from JSON.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

public class PdfAsset implements JsonSerializableObject<PdfAsset> {
    /**
     * Asset id
     */
    public int id;
    /**
     * Pdf Url
     */
    public String url;

    public PdfAsset() {

    }

    public static PdfAsset getPdfAsset(JsonObject jsonObject) {
        if (jsonObject == null) {
            // Returns null rather than an empty asset, so callers must check for a missing asset.
            return null;
        }
        return new PdfAsset(jsonObject);
    }

    private PdfAsset(JsonObject jsonObject) {
        deserialize(jsonObject);
    }

    public PdfAsset deserialize(JsonObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }
        JsonParseHelper helper = new JsonParseHelper(jsonObject);

        this.id = helper.getAsInt("Id");
        this.url = helper.getAsString("Url");
        return this;
    }
}
