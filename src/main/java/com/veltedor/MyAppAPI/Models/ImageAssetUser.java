/*
 * Models the uploader of an image asset, parsed from a JSON object. The static factory returns
 * null for null JSON, and ImageAsset.getUserName joins the first and last names.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

public class ImageAssetUser implements JsonSerializableObject<ImageAssetUser>
{
    public String id;
    public String firstName;
    public String lastName;
    /**
     * Read as an integer from the "UserName" key.
     */
    public int userName;

    /**
     * Returns null instead of an empty user when json is null; getUserName in ImageAsset handles
     * that null by returning "".
     */
    public static ImageAssetUser getImageAssetUser(JsonObject json)
    {
        ImageAssetUser ret = null;

        if(json != null)
        {
            ret = new ImageAssetUser(json);
        }

        return ret;
    }

    private ImageAssetUser(JsonObject json)
    {
        super();
        this.deserialize(json);
    }

    public ImageAssetUser()
    {

    }

    @Override
    public ImageAssetUser deserialize(JsonObject json)
    {
        if(json == null)
        {
            return this;
        }

        JsonParseHelper helper = new JsonParseHelper(json);
        ImageAssetUser ret = this;

        // The id is kept as a string, unlike the integer ids of the other models.
        ret.id      = helper.getAsString("Id");
        ret.firstName = helper.getAsString("FirstName");
        ret.lastName = helper.getAsString("LastName");
        ret.userName = helper.getAsInt("UserName");

        return ret;
    }
}
