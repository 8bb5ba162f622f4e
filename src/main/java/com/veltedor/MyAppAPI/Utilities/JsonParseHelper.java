/*
 * Reads typed values out of a Gson JsonObject by key and falls back to empty defaults when a key
 * is missing, JSON null or of the wrong kind. Every scalar getter goes through get, which treats a
 * missing key and a null value alike, and then through getPrimitive, which also rejects objects
 * and arrays. Dates are parsed from getAsString's text with the API's date format.
 * deserializeArray turns an array of objects into models through their deserialize method.
 */
package com.veltedor.MyAppAPI.Utilities;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

// reads the values of a JSON object: a missing or null key gives "", 0, false, an empty list,
// or null for an object, an array and a date
public class JsonParseHelper {
    private JsonObject jsonObject;

    public JsonParseHelper(JsonObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    private JsonElement get(String key) {
        // A null wrapped object behaves like one with no keys.
        JsonElement element = jsonObject == null ? null : jsonObject.get(key);
        return element == null || element.isJsonNull() ? null : element;
    }

    private JsonElement getPrimitive(String key) {
        JsonElement element = get(key);
        return element != null && element.isJsonPrimitive() ? element : null;
    }

    public String getAsString(String key) {
        JsonElement element = getPrimitive(key);
        return element == null ? "" : element.getAsString();
    }

    public int getAsInt(String key) {
        JsonElement element = getPrimitive(key);
        // A numeric string such as "12" gives 12, but a non-numeric string throws
        // NumberFormatException instead of giving 0.
        return element == null ? 0 : element.getAsInt();
    }

    public boolean getAsBoolean(String key) {
        JsonElement element = getPrimitive(key);
        // A JSON boolean is read directly. Any other primitive counts as true only when its text
        // is "true" in any case, so "True" gives true while 1 or "yes" gives false.
        return element != null && (element.getAsJsonPrimitive().isBoolean() ? element.getAsBoolean() : "true".equalsIgnoreCase(element.getAsString()));
    }

    public double getAsDouble(String key) {
        JsonElement element = getPrimitive(key);
        return element == null ? 0 : element.getAsDouble();
    }

    // a date and time given in UTC
    public Date getAsDateUtc(String key) {
        return parseDate(getAsString(key), TimeZone.getTimeZone("GMT"));
    }

    // a date and time given in the device's time zone
    public Date getAsDate(String key) {
        return parseDate(getAsString(key), TimeZone.getDefault());
    }

    private static Date parseDate(String dateString, TimeZone timeZone) {
        // An empty string, which is what a missing key produces, gives null without parsing.
        if (dateString.isEmpty()) return null;
        // A new formatter is made on each call because SimpleDateFormat keeps parse state and is
        // not thread-safe to share.
        SimpleDateFormat formatter = new SimpleDateFormat(ApiConstants.DATE_AND_TIME_STRING);
        formatter.setTimeZone(timeZone);
        try {
            return formatter.parse(dateString);
        } catch (ParseException e) {
            // Text that does not match the format gives null rather than an exception.
            return null;
        }
    }

    public JsonObject getAsJsonObject(String key) {
        JsonElement element = get(key);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    public JsonArray getAsArray(String key) {
        JsonElement element = get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }

    public List<Integer> getAsArrayOfIntegers(String key) {
        List<Integer> list = new ArrayList<>();
        JsonArray array = getAsArray(key);
        if (array != null) {
            // Elements are converted without checks, so a null or non-numeric element throws.
            for (JsonElement element : array) list.add(element.getAsInt());
        }
        return list;
    }

    public List<String> getAsArrayOfStrings(String key) {
        List<String> list = new ArrayList<>();
        JsonArray array = getAsArray(key);
        if (array != null) {
            for (JsonElement element : array) list.add(element.getAsString());
        }
        return list;
    }

    // a new model for each object of the array; an empty list for a null array
    public static <T extends JsonSerializableObject> List<T> deserializeArray(JsonArray jsonArray, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        if (jsonArray == null) return list;
        try {
            for (JsonElement element : jsonArray) {
                // The model class needs an accessible no-argument constructor; otherwise
                // newInstance fails and its exception is rethrown unchecked.
                T item = clazz.newInstance();
                // An element that is not an object makes getAsJsonObject throw
                // IllegalStateException.
                item.deserialize(element.getAsJsonObject());
                list.add(item);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return list;
    }
}
