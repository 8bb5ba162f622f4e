/*
 * Reads a sponsor's id, name, call to action, description, website and two images from JSON. The
 * logo and offer image are nested objects handed to ImageAsset.getImageAsset, and a whole array of
 * sponsors becomes a list through deserializeCollection.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class Sponsor implements JsonSerializableObject<Sponsor>, JsonSerializableCollection<Sponsor> {
    /**
     * Id
     */
    public int id = 0;
    /**
     * Sponsor name.
     */
    public String name;

    /**
     * Sponsor logo
     */
    public ImageAsset logo;

    /**
     * Sponsor Call To Action
     */
    public String callToAction;

    /**
     * Sponsor description
     */
    public String description;

    /**
     * Offer Image
     */
    public ImageAsset offerImage;

    /**
     * Website Url
     */
    public String websiteUrl;

    public Sponsor() {
    }

    public Sponsor(JsonObject jsonObject) {
        deserialize(jsonObject);
    }

    /**
     * Assigns all seven fields, so reusing an instance replaces every value from an earlier call.
     */
    public Sponsor deserialize(JsonObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }
        JsonParseHelper helper = new JsonParseHelper(jsonObject);

        this.id = helper.getAsInt("Id");
        this.name = helper.getAsString("Name");
        // The nested "Logo" and "OfferImage" objects are fetched with getAsJsonObject and
        // converted by ImageAsset, so what a missing image becomes depends on
        // ImageAsset.getImageAsset.
        this.logo = ImageAsset.getImageAsset(helper.getAsJsonObject("Logo"));
        this.callToAction = helper.getAsString("CallToAction");
        this.description = helper.getAsString("Description");
        this.offerImage = ImageAsset.getImageAsset(helper.getAsJsonObject("OfferImage"));
        this.websiteUrl = helper.getAsString("WebsiteUrl");
        return this;
    }

    @Override
    public List<Sponsor> deserializeCollection(JsonArray jsonArray) {
        return JsonParseHelper.deserializeArray(jsonArray, Sponsor.class);
    }
}
