/*
 * Feeds a list of Industry items into reusable EditIndustryItemView rows that all share one change
 * callback. The fragment replaces the contents through updateData, and getView either reuses a
 * recycled row or inflates a new one, then binds it to the item at that position.
 */
package com.veltedor.MyAppUI.Profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppUI.R;

import java.util.List;

class EditIndustriesArrayAdapter extends ArrayAdapter<Industry> {

    private EditIndustryItemView.IndustryChangedCallback callback;
    private LayoutInflater inflater = null;

    public EditIndustriesArrayAdapter(Context context, int textViewResourceId, EditIndustryItemView.IndustryChangedCallback _callback) {
        super(context, textViewResourceId);
        callback = _callback;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clears first and then adds each item in order, so the adapter ends up holding exactly the
     * given list; a null list would throw in the loop.
     */
    void updateData(List<Industry> objects) {
        clear();
        for (Industry industry : objects) {
            add(industry);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EditIndustryItemView itemView;
        // A null convertView also fails this instanceof check, so the first request for a row
        // inflates a new one.
        if (convertView instanceof EditIndustryItemView) {
            itemView = (EditIndustryItemView)convertView;
        } else {
            itemView = (EditIndustryItemView)inflater.inflate(R.layout.fragment_profile_edit_industries_item, parent, false);
        }
        // Every row gets the same callback, so the checked state is read again on each bind
        // instead of being kept in the recycled view.
        itemView.configCell(getItem(position), callback);
        return itemView;
    }
}
