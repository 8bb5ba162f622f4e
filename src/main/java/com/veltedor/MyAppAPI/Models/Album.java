/*
 * Album models a photo album tree read from server JSON, where each album can hold image assets
 * and nested child albums. deserialize reads PascalCase keys through JsonParseHelper and builds
 * child lists through deserializeCollection, which recurses through the nested "ChildAlbums"
 * arrays. albumFromSerializedString instead rebuilds an album with Gson, which matches keys to the
 * Java field names. getAlbumImage chooses the cover image: the explicit thumbnail if there is one,
 * otherwise the first image found by searching the album tree depth-first. Equality and hashing
 * depend only on id.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class Album implements JsonSerializableObject<Album>, JsonSerializableCollection<Album> {

    public int id = 0;
    public String name;
    public String description;
    public ImageAsset photo;
    public List<ImageAsset> imageAssets;
    public List<Album> childAlbums;
    public int order;
    public int photoCount;
    public int videoCount;
    public Album parentAlbum;
    public boolean isFolder;
    public int parentId;
    public int childAlbumCount;
    public List<Integer> categoryIds;

    public Album() {}

    public Album(JsonObject albumObject) {
        deserialize(albumObject);
    }

    public Album(Album album) {
        id = album.id;
        parentId = album.parentId;
        name = album.name;
        description = album.description;
        order = album.order;
        photo = album.photo;
        // Each copy predicate returns the element it is given, so the image assets and child
        // albums in the new lists are the same objects as in the source album; categoryIds is
        // assigned directly, so both albums share that list.
        imageAssets = CollectionUtilities.clone(album.imageAssets, new CollectionUtilities.CopyPredicate<ImageAsset>() {
            @Override
            public ImageAsset copy(ImageAsset elementToCopy) {
                return elementToCopy;
            }
        });
        childAlbums = CollectionUtilities.clone(album.childAlbums, new CollectionUtilities.CopyPredicate<Album>(){
            @Override
            public Album copy(Album elementToCopy) {
                return elementToCopy;
            }
        });
        photoCount = album.photoCount;
        videoCount = album.videoCount;
        isFolder = album.isFolder;
        categoryIds = album.categoryIds;
    }

    /**
     * Gson matches JSON keys to the Java field names (id, name, photoCount and so on), not to the
     * PascalCase keys that deserialize reads, so this only accepts strings written in the
     * field-name shape.
     */
    public static Album albumFromSerializedString(String string) {

        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();

        return gson.fromJson(string, Album.class);
    }

    public Album deserialize(JsonObject albumObject) {

        // A null object leaves every field at its current value and returns the same instance.
        if (albumObject == null) {
            return this;
        }

        JsonParseHelper helper = new JsonParseHelper(albumObject);

        id = helper.getAsInt("Id");
        name = helper.getAsString("Name");
        description = helper.getAsString("Description");
        order = helper.getAsInt("Order");
        parentId = helper.getAsInt("ParentId");
        // parentAlbum is not set here; only the numeric parentId comes from the JSON.
        photo = ImageAsset.getImageAsset(helper.getAsJsonObject("Thumbnail"));
        imageAssets = new ImageAsset().deserializeCollection(helper.getAsArray("ImageAssets"));
        childAlbums = new Album().deserializeCollection(helper.getAsArray("ChildAlbums"));
        photoCount = helper.getAsInt("PhotosCount");
        videoCount = helper.getAsInt("VideosCount");
        isFolder = helper.getAsBoolean("IsFolder");
        childAlbumCount = helper.getAsInt("ChildAlbumCount");
        categoryIds = helper.getAsArrayOfIntegers("CategoryIds");

        return this;
    }

    public List<Album> deserializeCollection(JsonArray albumArray) {
        return JsonParseHelper.deserializeArray(albumArray, Album.class);
    }

    public ImageAsset getAlbumImage() {
        if (photo != null) {
            return photo;
        }
        return getFirstAlbumImageFromChildren(this);
    }

    /**
     * Searches depth-first in pre-order: an album's own first image asset wins over any
     * descendant, and children are tried in list order. For example, with a root that has no
     * assets and children A (no assets, with a child A1 holding [x]) and B (holding [y]), the
     * result is x. The method returns null only when no album in the subtree has an asset.
     */
    private ImageAsset getFirstAlbumImageFromChildren(Album album) {
        if (album.imageAssets != null && album.imageAssets.size() > 0) {
            return album.imageAssets.get(0);
        }
            if (ApiUtilities.isCollectionNullOrEmpty(album.childAlbums)) {
                return null;
            }
            for (Album childAlbum : album.childAlbums) {
                ImageAsset imageAsset = getFirstAlbumImageFromChildren(childAlbum);
                if (imageAsset != null) {
                    return imageAsset;
                }
            }
        return null;
    }

    @Override
    public boolean equals(Object object) {
        boolean returnValue = false;
        if (object instanceof Album) {
            Album album = (Album)object;
            if (this.id == album.id) {
                returnValue = true;
            }
        }
        return returnValue;
    }

    @Override
    public int hashCode() {
        // The result is 37 + id, so id 5 gives 42; it depends on id alone, which keeps it
        // consistent with equals.
        int hashcode = 37;
        hashcode += this.id;
        return hashcode;
    }
}
