/*
 * Adapter for the gallery grid: it holds ImageAsset items, which updateData replaces as a whole,
 * and binds each one to a GalleryCellView, reusing a recycled cell when the grid offers one.
 */
package com.veltedor.MyAppUI.Photos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppUI.R;

import java.util.ArrayList;
import java.util.List;

class PhotosGalleryArrayAdapter extends ArrayAdapter<ImageAsset> {

    private LayoutInflater inflater;

    PhotosGalleryArrayAdapter(Context context, int resource) {
        // Starts from its own empty list so that clear and addAll have a list to change.
        super(context, resource, new ArrayList<ImageAsset>());

        this.inflater = null;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void updateData(List<ImageAsset> imageList) {

        this.clear();

        // A null list empties the adapter, notifies and returns before addAll can receive null.
        if(imageList == null) {
            this.notifyDataSetChanged();
            return;
        }

        // No explicit notify follows, because ArrayAdapter's addAll notifies by default.
        this.addAll(imageList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;

        // Any other view, or null, causes a fresh GalleryCellView to be inflated.
        if(convertView instanceof GalleryCellView) {
            itemView = convertView;
        }
        else {
            itemView = this.inflater.inflate(R.layout.fragment_photos_gallery_image_view,parent,false);
        }

        ((GalleryCellView)itemView).configCell(this.getItem(position));

        return itemView;
    }
}
