/*
 * Describes one dated occurrence of a recurring event, read from JSON as a start time and an RSVP
 * link. A whole array of occurrences is turned into a list through deserializeCollection.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Date;
import java.util.List;

public class RecurrenceDateInfo
        implements JsonSerializableObject<RecurrenceDateInfo>, JsonSerializableCollection<RecurrenceDateInfo> {

    public Date startDate;
    /**
     * Not set by deserialize; RecurrenceInfo.updateRecurrenceInfo fills it in as startDate plus
     * the event duration.
     */
    public Date endDate;
    public String rsvpLink;


    public RecurrenceDateInfo() {
    }

    private RecurrenceDateInfo(JsonObject jsonObject) {
        deserialize(jsonObject);
    }

    public static RecurrenceDateInfo getRecurrenceDateInfo(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        return new RecurrenceDateInfo(jsonObject);
    }

    @Override
    public RecurrenceDateInfo deserialize(JsonObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }
        JsonParseHelper helper = new JsonParseHelper(jsonObject);

        // Only the "DateUtc" key supplies a time here; no end key is read.
        this.startDate = helper.getAsDateUtc("DateUtc");
        this.rsvpLink = helper.getAsString("RSVPLink");
        return this;
    }

    @Override
    public List<RecurrenceDateInfo> deserializeCollection(JsonArray jsonArray) {
        // Builds one RecurrenceDateInfo per array element; the receiving instance itself is left
        // untouched.
        return JsonParseHelper.deserializeArray(jsonArray, RecurrenceDateInfo.class);
    }
}
