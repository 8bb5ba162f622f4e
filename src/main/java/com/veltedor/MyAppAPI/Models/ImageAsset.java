/*
 * Models a media asset (image or video) parsed from a JSON object, holding its size renditions,
 * uploader and URLs. The static factory returns null for null JSON, so a missing "Photo" key
 * leaves the owning model's field null. Helper methods pick a display URL, format the uploader's
 * name and ask ImageAssetService for a sized URL. They also extract a YouTube or Vimeo video id
 * from mediaUrl using Android's Uri parser.
 */
package com.veltedor.MyAppAPI.Models;

import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Services.ImageAssetService;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Date;
import java.util.List;

public class ImageAsset implements JsonSerializableObject<ImageAsset>, JsonSerializableCollection<ImageAsset>
{
    public int id;
    public MediaAssetType assetType;
    public int organizationId;
    /**
     * Renditions of the asset; getSourceUrlString treats the first entry as the preferred source.
     */
    public List<ImageAssetItem> images;
    public ImageAssetUser user;
    public Date createdOn;
    public String thumbnailUrl;
    public String mediaUrl;
    public String caption;

    public ImageAsset()
    {
    }

    /**
     * Returns null rather than an empty asset when json is null, so callers must null-check the
     * result.
     */
    public static ImageAsset getImageAsset(JsonObject json)
    {
        ImageAsset ret = null;

        if(json != null)
        {
            ret = new ImageAsset(json);
        }

        return ret;
    }

    private ImageAsset(JsonObject json)
    {
        super();
        this.deserialize(json);
    }


    public enum MediaAssetType
    {
        Unknown(0),
        Image(1),
        Video(2);

        private int _value;

        MediaAssetType(int value)
        {
            _value = value;
        }

        public int getValue()
        {
            return _value;
        }

        /**
         * Linear search over the three constants; any value without a match, such as 5, maps to
         * Unknown instead of throwing.
         */
        public static MediaAssetType fromInt(int i)
        {
            for(MediaAssetType assetType : MediaAssetType.values())
            {
                if(assetType.getValue() == i)
                {
                    return assetType;
                }
            }
            return Unknown;
        }

    }

    /**
     * Prefers the url of the first rendition and falls back to thumbnailUrl when the list is
     * empty.
     */
    public String getSourceUrlString()
    {
        String ret;
        if(images.size() > 0)
        {
            ret = images.get(0).url;
        }
        else
        {
            ret = thumbnailUrl;
        }
        return ret;
    }

    /**
     * Joins the names as "First Last", adding the space only when both names are set. Returns ""
     * when there is no user or neither name is set.
     */
    public String getUserName()
    {
        ImageAssetUser u = user;
        if(u == null)
        {
            return "";
        }

        String ret = "";
        if(u.firstName != null)
        {
            ret += u.firstName;
        }

        if(u.lastName != null)
        {
            ret += (user.firstName != null ? " " : "") + u.lastName;
        }

        return ret;
    }

    /**
     * Builds the URL through ImageAssetService for the requested width and height; how the size is
     * applied is decided there.
     */
    public String getAbsoluteUrlString(int width, int height)
    {
        return ImageAssetService.getUrlForAsset(this, width, height);
    }

    public String getYouTubeVideoId()
    {
        String str = this.mediaUrl;
        if(str == null || str.length() == 0)
        {
            return null;
        }

        // URI form:
        // http://www.youtube.com/watch?v=OddbccHFRvI&feature=g-logo
        //                                     ^^^^^^^
        // or
        // http://youtu.be/OddbccHFRvI
        //                 ^^^^^^^

        Uri uri = Uri.parse(this.mediaUrl);
        // A "v" query parameter wins regardless of host, so a watch URL with ?v=abc yields "abc".
        String videoId = getQueryStringParameter(uri, "v");
        if(videoId != null)
        {
            return videoId;
        }

        // The host test ignores case but requires exactly youtu.be, so any other host without a
        // "v" parameter gives null.
        if(!"youtu.be".equalsIgnoreCase(uri.getAuthority()))
        {
            return null;
        }

        List<String> pathSegs = uri.getPathSegments();
        // The id is taken as the last path segment of the short-link form.
        return pathSegs.get(pathSegs.size()-1);
    }

    public String getVimeoVideoId()
    {
        String str = this.mediaUrl;
        if(str == null || str.length() == 0)
        {
            return null;
        }

        // URI form:
        // https://vimeo.com/46410746
        //                   ^^^^^^^^

        Uri uri = Uri.parse(this.mediaUrl);

        // Only the exact host vimeo.com (any case) is accepted; a host with a subdomain prefix
        // returns null.
        if(!"vimeo.com".equalsIgnoreCase(uri.getAuthority()))
        {
            return null;
        }

        List<String> pathSegs = uri.getPathSegments();
        return pathSegs.get(pathSegs.size()-1);
    }

    private static String getQueryStringParameter(Uri url, String name)
    {
        return url.getQueryParameter(name);
    }

    @Override
    public ImageAsset deserialize(JsonObject json)
    {
        if(json == null)
        {
            return this;
        }

        JsonParseHelper helper = new JsonParseHelper(json);
        ImageAsset ret = this;

        ret.id      = helper.getAsInt("Id");
        ret.assetType = MediaAssetType.fromInt(helper.getAsInt("AssetType"));
        ret.thumbnailUrl = helper.getAsString("ThumbnailURL");
        ret.mediaUrl = helper.getAsString("MediaURL");
        // A throwaway ImageAssetItem instance supplies the collection parser for the "Images"
        // array.
        ret.images =  new ImageAssetItem().deserializeCollection(helper.getAsArray("Images"));
        ret.organizationId = helper.getAsInt("OrganizationId");
        ret.user = ImageAssetUser.getImageAssetUser(helper.getAsJsonObject("User"));
        ret.createdOn = helper.getAsDateUtc("CreatedOn");
        ret.caption = helper.getAsString("Caption");

        return ret;
    }

    @Override
    public List<ImageAsset> deserializeCollection(JsonArray jsonArray)
    {
        return JsonParseHelper.deserializeArray(jsonArray, ImageAsset.class);
    }
}
