/*
 * Models a named link with a URL and the category ids it belongs to, parsed from a JSON object.
 * Lists of links are parsed through deserializeCollection, which delegates to JsonParseHelper.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class Link implements JsonSerializableObject<Link>, JsonSerializableCollection<Link>
{
    public int id;
    public String name;
    public String url;
    public List<Integer> categoryIds;

    /**
     * Sets id to 0 explicitly; name, url and categoryIds stay null until deserialize runs.
     */
    public Link()
    {
        this.id = 0;
    }

    public Link(JsonObject json)
    {
        super();
        this.deserialize(json);
    }

    @Override
    public Link deserialize(JsonObject json)
    {
        if(json == null)
        {
            return this;
        }

        JsonParseHelper helper = new JsonParseHelper(json);
        Link ret = this;

        // Each field is overwritten from its JSON key, so calling deserialize on an existing Link
        // replaces all four values.
        ret.id   = helper.getAsInt("Id");
        ret.name = helper.getAsString("Name");
        ret.url = helper.getAsString("Url");
        // Category ids arrive as an integer array under "CategoryIds".
        ret.categoryIds = helper.getAsArrayOfIntegers("CategoryIds");

        return ret;
    }

    @Override
    public List<Link> deserializeCollection(JsonArray jsonArray)
    {
        return JsonParseHelper.deserializeArray(jsonArray, Link.class);
    }

}
