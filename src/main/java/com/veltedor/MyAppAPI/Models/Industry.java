/*
 * Models an industry as an id and a name parsed from a JSON object. It also provides static
 * helpers that turn a list of industry ids or industries into one comma-separated name string. The
 * id-based helper resolves ids through IndustriesManager.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Managers.IndustriesManager;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class Industry implements JsonSerializableObject<Industry>, JsonSerializableCollection<Industry>
{
    public int id = 0;
    public String name = "";

    public Industry()
    {
    }

    public Industry(JsonObject json)
    {
        super();
        this.deserialize(json);
    }

    /**
     * Copies both fields from another industry; the name string is shared, which is harmless
     * because Java strings cannot change.
     */
    public Industry(Industry other)
    {
        this.id = other.id;
        this.name = other.name;
    }

    /**
     * Resolves the ids through IndustriesManager and joins the resulting names. A null or empty id
     * list returns "" without calling the manager.
     */
    public static String getStringFromList(List<Integer> industryIds)
    {
        if(industryIds != null && industryIds.size() != 0)
        {
            List<Industry> industries = IndustriesManager.getIndustriesForIds(industryIds);
            return getStringFromIndustryList(industries);
        }
        return "";
    }

    /**
     * Appends each name followed by ", " and then cuts the final separator. For example, Retail
     * and Finance give "Retail, Finance", and an empty list gives "".
     */
    public static String getStringFromIndustryList(List<Industry> industries)
    {
        String ret = "";
        for(Industry ind : industries)
        {
            ret += ind.name + ", ";
        }

        // The length guard leaves an empty result untouched, since there is no separator to
        // remove.
        if(ret.length() >= 2)
        {
            ret = ret.substring(0, ret.length() - 2);
        }
        return ret;
    }

    @Override
    public Industry deserialize(JsonObject json)
    {
        if(json == null)
        {
            return this;
        }

        JsonParseHelper helper = new JsonParseHelper(json);
        Industry ret = this;

        ret.id = helper.getAsInt("Id");
        ret.name = helper.getAsString("Name");

        return ret;
    }

    @Override
    public List<Industry> deserializeCollection(JsonArray jsonArray)
    {
        return JsonParseHelper.deserializeArray(jsonArray, Industry.class);
    }

}
