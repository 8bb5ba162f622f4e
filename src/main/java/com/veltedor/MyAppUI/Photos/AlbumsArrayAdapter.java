/*
 * Adapter for the album list that keeps a remembered list alongside the items it currently shows.
 * updateData replaces both, while goToAlbum swaps the shown items to an album's children, or back
 * to the remembered list, without changing that list.
 */
package com.veltedor.MyAppUI.Photos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppUI.R;

import java.util.List;

class AlbumsArrayAdapter extends ArrayAdapter<Album> {

    private LayoutInflater inflater;
    /**
     * This holds the list last passed to updateData, which goToAlbum(null) restores; only
     * updateData sets it, not the constructor.
     */
    private List<Album> albumList;

    AlbumsArrayAdapter(Context context, int resource, List<Album> albumList) {
        super(context, resource, albumList);

        this.inflater = null;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void updateData(List<Album> albumList) {
        this.albumList = albumList;

        this.clear();

        // A null list leaves the adapter empty and returns early, so addAll never receives null
        // here.
        if(this.albumList == null) {
            this.notifyDataSetChanged();
            return;
        }

        this.addAll(this.albumList);

        this.notifyDataSetChanged();
    }

    void goToAlbum(Album album) {
        this.clear();

        // A null album means going back to the remembered list rather than into an album.
        if(album == null) {
            this.addAll(this.albumList);
        }
        else {
            this.addAll(album.childAlbums);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;

        // Only an AlbumCellView can be reused; anything else, including null, is replaced by a
        // freshly inflated row.
        if(convertView instanceof AlbumCellView) {
            itemView = convertView;
        }
        else {
            itemView = this.inflater.inflate(R.layout.fragment_photos_album_view,parent,false);
        }

        ((AlbumCellView)itemView).configCell(this.getItem(position));

        return itemView;
    }
}
