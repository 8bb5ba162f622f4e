/*
 * Maps product JSON onto a name, a type name, a description and an integer feature bitmask. It
 * also parses "FeatureJson", a JSON document held inside a string field, into a name-to-value map.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Represent a product object
 */

public class Product implements JsonSerializableObject<Product> {
    /**
     * Product name
     */
    public String name;

    /**
     * Product type name
     */
    public String organizationTypeName;

    /**
     * Description
     */
    public String description;

    /**
     * Feature flags of the product.
     */
    public int featureFlags;

    /**
     * Custom features read from the "FeatureJson" object, as name to value
     */
    private Map<String, String> featureStrings;

    /**
     * The constants are distinct powers of two, so each takes its own bit and they can be
     * combined; for example Sponsor | Staff = 6.
     */
    public static int ProfessionalInfo = 1;
    public static int Sponsor = 2;
    public static int Staff = 4;
    public static int HoursOfOperation = 8;
    public static int GuestLoginPassword = 16;
    public static int GuestLoginAnonymous = 32;
    public static int DisplayMemberList = 64;

    public Product() {
    }

    public Product(JsonObject jsonObject) {
        deserialize(jsonObject);
    }

    public Product deserialize(JsonObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }
        JsonParseHelper helper = new JsonParseHelper(jsonObject);

        this.name = helper.getAsString("Name");
        this.organizationTypeName = helper.getAsString("OrganizationTypeName");
        this.description = helper.getAsString("Description");
        this.featureFlags = helper.getAsInt("FeatureFlags");

        // Reset before parsing, so a failed or missing FeatureJson leaves an empty map rather than
        // an earlier product's features.
        featureStrings = new HashMap<>();
        try {
            String featurejson = helper.getAsString("FeatureJson");

            // The string is parsed a second time as JSON. A missing string, malformed text, a root
            // that is not an object, or a value with no string form throws; the exception is
            // swallowed after any entries already copied.
            JsonObject featureObj = new JsonParser().parse(featurejson).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : featureObj.entrySet()) {
                this.featureStrings.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (Exception ignored) {
        }

        return this;
    }
}
