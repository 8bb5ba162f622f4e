/*
 * Models one size rendition of an image asset: id, name, URL and pixel dimensions, read from a
 * JSON object. ImageAsset builds its list of these through deserializeCollection, and
 * getSourceUrlString reads the url of the first rendition.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class ImageAssetItem implements JsonSerializableObject<ImageAssetItem>, JsonSerializableCollection<ImageAssetItem>
{
    public int id;
    public String name;
    public String url;
    public int width;
    public int height;

    public ImageAssetItem()
    {
    }

    public ImageAssetItem(JsonObject json)
    {
        super();
        this.deserialize(json);
    }

    @Override
    public ImageAssetItem deserialize(JsonObject json)
    {
        if(json == null)
        {
            return this;
        }

        JsonParseHelper helper = new JsonParseHelper(json);
        ImageAssetItem ret = this;

        ret.id      = helper.getAsInt("Id");
        ret.name = helper.getAsString("Name");
        // The URL comes from the JSON key "Uri", not "Url".
        ret.url = helper.getAsString("Uri");
        ret.height = helper.getAsInt("Height");
        ret.width = helper.getAsInt("Width");

        return ret;
    }

    /**
     * Delegates to JsonParseHelper.deserializeArray with this class, so the instance it is called
     * on is only used to reach the method.
     */
    @Override
    public List<ImageAssetItem> deserializeCollection(JsonArray jsonArray)
    {
        return JsonParseHelper.deserializeArray(jsonArray, ImageAssetItem.class);
    }
}
