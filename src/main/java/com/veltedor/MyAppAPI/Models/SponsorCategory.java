/*
 * Groups sponsors under a named category read from JSON, with a flag for whether detailed info may
 * be displayed. The nested "Sponsors" array is converted by Sponsor, and arrays of categories by
 * this class's own deserializeCollection.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class SponsorCategory implements JsonSerializableObject<SponsorCategory>, JsonSerializableCollection<SponsorCategory> {

    /**
     * Id
     */
    public int id = 0;
    /**
     * Sponsor category name.
     */
    public String name;

    /**
     * Can display detailed info
     */
    public boolean canDisplayDetailedInfo = false;

    /**
     * Sponsors within the category.
     */
    public List<Sponsor> sponsors;

    public SponsorCategory() {
    }

    public SponsorCategory(JsonObject jsonObject) {
        deserialize(jsonObject);
    }

    public SponsorCategory deserialize(JsonObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }
        JsonParseHelper helper = new JsonParseHelper(jsonObject);

        this.id = helper.getAsInt("Id");
        this.name = helper.getAsString("Name");
        this.canDisplayDetailedInfo = helper.getAsBoolean("CanDisplayDetailedInfo");
        // A throwaway Sponsor instance exists only to call deserializeCollection; its own fields
        // stay empty.
        this.sponsors = new Sponsor().deserializeCollection(helper.getAsArray("Sponsors"));

        return this;
    }

    @Override
    public List<SponsorCategory> deserializeCollection(JsonArray jsonArray) {
        // Each array element becomes a separate SponsorCategory, which in turn builds its own
        // sponsor list.
        return JsonParseHelper.deserializeArray(jsonArray, SponsorCategory.class);
    }
}
