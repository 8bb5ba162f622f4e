/*
 * Feeds a list of locations to a ListView, one LocationsListItem row per location. updateData
 * replaces the whole contents. getView reuses or inflates a row and passes it the location at that
 * position, together with the owning fragment, which the row needs in order to open the detail
 * screen.
 */
package com.veltedor.MyAppUI.Locations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Models.OrganizationLocation;
import com.veltedor.MyAppUI.R;

import java.util.List;

class LocationsAdapter extends ArrayAdapter<OrganizationLocation>
{
    private Fragment fragment;
    private LayoutInflater inflater = null;

    LocationsAdapter(Context context, int resource, Fragment fragment) {
        super(context, resource);

        this.fragment = fragment;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void updateData(List<OrganizationLocation> locations) {
        // Clearing first makes the call a full replacement, so rows from an earlier load never
        // stay beside the new ones.
        clear();
        addAll(locations);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi;

        //if this is a recycled view and the correct type, use it
        if (convertView instanceof LocationsListItem)
            vi = convertView;
        else
            vi = inflater.inflate(R.layout.fragment_locations_list_item, parent, false);

        // Setup
        LocationsListItem view = (LocationsListItem) vi;
        // The fragment goes to each row so that its click handler can reach the activity's
        // fragment manager and the list's container.
        view.configCell(fragment, getItem(position));

        return vi;
    }
}
