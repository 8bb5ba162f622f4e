/*
 * Builds a theme from a JSON object: the top-level "Id", "Name" and "Description" keys fill the
 * plain fields, and the nested "Values"."Colors" object supplies the color entries. Callers either
 * pass the JSON to the constructor or call deserialize on an existing instance, which overwrites
 * that instance in place.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.HashMap;
import java.util.Map;

public class OrganizationTheme implements JsonSerializableObject<OrganizationTheme> {
    /**
     * Id
     */
    public int id = 0;
    /**
     * Name of the theme
     */
    public String name;
    /**
     * Description of the theme
     */
    public String description;
    /**
     * Color names and values used in the theme
     */
    public Map<String, String> colors;
    /**
     * Font names and values used in the theme
     */
    public Map<String, String> fonts;

    public OrganizationTheme() {
    }

    /**
     * Package-private, so only code in the Models package can create a theme that carries just an
     * id.
     */
    OrganizationTheme(int id) {
        this.id = id;
    }

    public OrganizationTheme(JsonObject jsonObject) {
        deserialize(jsonObject);
    }

    public OrganizationTheme deserialize(JsonObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }
        JsonParseHelper helper = new JsonParseHelper(jsonObject);

        this.id = helper.getAsInt("Id");
        this.name = helper.getAsString("Name");
        this.description = helper.getAsString("Description");
        // Both maps are replaced on every deserialize, so entries from an earlier call never
        // survive.
        colors = new HashMap<>();
        fonts = new HashMap<>();
        try {
            // If "Values" or "Colors" is missing or is not an object, or a color value has no
            // string form, the exception is swallowed. The colors map then keeps whatever entries
            // were copied before the failure, which may be none.
            JsonObject valuesObj = jsonObject.get("Values").getAsJsonObject();
            JsonObject themeObj = valuesObj.get("Colors").getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : themeObj.entrySet()) {
                this.colors.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (Exception ignored) {
        }
        return this;
    }
}
