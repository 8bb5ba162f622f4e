/*
 * CheckVersionModel carries the server's answer to a version check: whether an update is required,
 * whether one is recommended, and the message to show, read from JSON.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

public class CheckVersionModel implements JsonSerializableObject<CheckVersionModel> {

    /**
     * These are boxed Booleans, so they stay null until deserialize runs on a non-null object.
     */
    public Boolean isUpdateRequired;
    public Boolean isUpdateRecommended;
    public String message;

    public CheckVersionModel() {}

    public CheckVersionModel(JsonObject checkVersionModelObject) {
        deserialize(checkVersionModelObject);
    }

    public CheckVersionModel deserialize(JsonObject checkVersionModelObject) {

        if (checkVersionModelObject == null) {
            return this;
        }

        JsonParseHelper helper = new JsonParseHelper(checkVersionModelObject);
        isUpdateRequired = helper.getAsBoolean("IsUpdateRequired");
        isUpdateRecommended = helper.getAsBoolean("IsUpdateRecommended");
        message = helper.getAsString("Message");

        return this;
    }
}
