/*
 * Feeds Notification objects to a list view, reusing or inflating a NotificationsListItem row for
 * each position and letting that row fill itself from the item. The whole data set is replaced
 * through updateData, which empties the adapter first so old and new notifications never mix.
 */
package com.veltedor.MyAppUI.News;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veltedor.MyAppAPI.Models.Notification;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.R;

import java.util.List;

class NotificationsFragmentAdapter extends ArrayAdapter<Notification> {

    private LayoutInflater inflater = null;

    /*
     * Initializers
     */
    NotificationsFragmentAdapter(Context context, int resource) {
        super(context, resource);

        // The inflater is looked up once here so each getView call can inflate rows without
        // fetching the service again.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /*
     * Data
     */
    public void updateData(List<Notification> notifications) {
        this.clear();

        // A null or empty list leaves the adapter empty, and the refresh below still runs so the
        // list shows no rows.
        if(! ApiUtilities.isCollectionNullOrEmpty(notifications) ) {
            this.addAll(notifications);
        }

        notifyDataSetChanged();
    }

    /*
     * Overrides
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;

        // A null or foreign convertView fails this check, so a fresh row is inflated; the cast
        // below relies on the layout's root being a NotificationsListItem.
        if(convertView instanceof NotificationsListItem) {
            itemView = convertView;
        }
        else {
            itemView = inflater.inflate(R.layout.fragment_notifications_list_item,parent,false);
        }

        ((NotificationsListItem)itemView).configCell(getItem(position));

        return itemView;
    }
}
