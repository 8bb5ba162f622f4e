package com.veltedor.MyAppAPI.Interfaces;

import com.google.gson.JsonObject;

// a model that fills itself from a JSON object and returns itself
public interface JsonSerializableObject<T> {
    /**
     * Returning this lets callers create and fill an instance in one expression, as LoginResponse
     * and UploadResponse do.
     */
    T deserialize(JsonObject jsonObject);
}
