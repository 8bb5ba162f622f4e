package com.veltedor.MyAppAPI.Interfaces;

import com.google.gson.JsonArray;

import java.util.List;

// a model that builds a list of itself from a JSON array
public interface JsonSerializableCollection<T> {
    /**
     * It is called on an instance of the model, which serves as the factory for the list.
     */
    List<T> deserializeCollection(JsonArray jsonArray);
}
