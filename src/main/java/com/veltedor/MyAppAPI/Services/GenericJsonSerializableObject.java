/*
 * Keeps a reply's JSON object as it is, for calls whose reply has no model class of its own.
 */
package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;

public class GenericJsonSerializableObject implements JsonSerializableObject {
    public JsonObject jsonObject;

    @Override
    public GenericJsonSerializableObject deserialize(JsonObject jsonObject) {
        this.jsonObject = jsonObject;
        return this;
    }
}
