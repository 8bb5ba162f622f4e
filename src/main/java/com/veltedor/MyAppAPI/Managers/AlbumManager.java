/*
 * Keeps an in-memory copy of the favorites album (album id -1) and routes album requests to
 * AlbumService. The copy is filled only by getAlbumDetails when it is asked for id -1 and gets a
 * non-null result. getFavorites answers from that copy once it exists, but otherwise calls the
 * service directly and so does not fill it. favoriteAdded and favoriteDeleted patch the copy's
 * asset list and photo and video counts locally, and do nothing before the copy exists.
 */
package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Services.AlbumService;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlbumManager {
    /**
     * Cached favorites album, shared by all callers; null until getAlbumDetails(-1, ...) returns a
     * non-null album.
     */
    private static Album favorites;

    /**
     * Answers synchronously from the cache when it is present; otherwise the caller's callback
     * goes straight to the service, bypassing the caching wrapper in getAlbumDetails.
     */
    public static void getFavorites(final ApiServiceCallback<Album> callback) {
        if(favorites != null) {
            callback.result(favorites, null);
            return;
        }

        AlbumService.getAlbumDetails(-1, callback);
    }

    public static void favoriteAdded(ImageAsset asset) {
        // Nothing to patch until the cache is loaded.
        if(favorites == null) return;
        if(favorites.imageAssets == null) favorites.imageAssets = new ArrayList<>();
        favorites.imageAssets.add(asset);
        // Re-sorts by createdOn ascending so the new asset lands in date order; a null createdOn
        // on any asset would make compareTo throw.
        Collections.sort(favorites.imageAssets, new Comparator<ImageAsset>() {
            @Override
            public int compare(ImageAsset o1, ImageAsset o2) {
                return o1.createdOn.compareTo(o2.createdOn);
            }
        });

        // Only Image and Video types change a counter; any other type changes the list alone.
        if(asset.assetType == ImageAsset.MediaAssetType.Image) favorites.photoCount++;
        else if(asset.assetType == ImageAsset.MediaAssetType.Video) favorites.videoCount++;
    }

    public static void favoriteDeleted(final ImageAsset asset) {
        if(favorites == null) return;
        if(favorites.imageAssets == null) favorites.imageAssets = new ArrayList<>();
        // Matching uses == on the ids, so the predicate selects entries with the same id as the
        // deleted asset.
        CollectionUtilities.remove(favorites.imageAssets, new CollectionUtilities.Predicate<ImageAsset>() {
            @Override
            public boolean evaluate(ImageAsset input) {
                return input.id == asset.id;
            }
        });
        Collections.sort(favorites.imageAssets, new Comparator<ImageAsset>() {
            @Override
            public int compare(ImageAsset o1, ImageAsset o2) {
                return o1.createdOn.compareTo(o2.createdOn);
            }
        });

        // The counters drop whether or not a matching entry was found in the list, so callers
        // should report only assets that were favorites.
        if(asset.assetType == ImageAsset.MediaAssetType.Image) favorites.photoCount--;
        else if(asset.assetType == ImageAsset.MediaAssetType.Video) favorites.videoCount--;
    }

    public static void getAlbumDetails(final int albumId, final ApiServiceCallback<Album> callback) {
        AlbumService.getAlbumDetails(albumId, new ApiServiceCallback<Album>() {
            @Override
            public void result(Album result, ApiServiceErrorInfo error) {
                // Only the favorites id refreshes the cache, and it stores new Album(result)
                // rather than the returned object; a failed or null fetch leaves any earlier cache
                // in place.
                if(albumId == -1 && result != null) favorites = new Album(result);
                callback.result(result, error);
            }
        });
    }

    public static void addImage(String fileName, int width, int height, final Album album, final ApiServiceCallback<Album> callback) {
        AlbumService.addImage(fileName, width, height, album.id, new ApiServiceCallback<ImageAsset>() {
            @Override
            public void result(ImageAsset result, ApiServiceErrorInfo error) {
                // On success the new asset is appended to the passed album in place, so
                // album.imageAssets must be non-null; the album is handed to the callback even on
                // error, unchanged.
                if(result != null) album.imageAssets.add(result);
                callback.result(album, error);
            }
        });
    }
}
