/*
 * Flattens a list of sponsor categories into one ListView list: each category gives a header row
 * followed by one row per sponsor. Each row is a ListItem whose view type is header, detail or
 * non-detail; the category's canDisplayDetailedInfo flag chooses between the last two. getView
 * reuses or inflates the custom view that matches the type, then binds the category name or the
 * sponsor into it. Each call to updateData replaces the whole contents.
 */
package com.veltedor.MyAppUI.Sponsors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veltedor.MyAppAPI.Models.Sponsor;
import com.veltedor.MyAppAPI.Models.SponsorCategory;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Shared.SimpleListHeader;

import java.util.List;

public class SponsorsArrayAdapter extends ArrayAdapter<SponsorsArrayAdapter.ListItem> {

    //region Constructors

    private LayoutInflater inflater;

    SponsorsArrayAdapter(Context context, int resourceId) {
        super(context, resourceId);

        // This inflater is kept for getView, which inflates all three row layouts itself rather
        // than using the resource passed to super.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //endregion

    //region Adapter Management

    void updateData(List<SponsorCategory> categories) {
        // Clearing first makes repeated calls replace the rows instead of appending to them. Null
        // or empty input therefore leaves the list empty.
        clear();

        if (categories == null || categories.size() == 0) {
            return;
        }

        // Example: category A with sponsors x and y, then category B with z, gives rows A, x, y,
        // B, z at positions 0 to 4, with headers at 0 and 3.
        for (SponsorCategory category : categories) {
            add(new ListItem(category));

            for (Sponsor sponsor : category.sponsors) {
                add(new ListItem(category, sponsor));
            }
        }

        notifyDataSetChanged();
    }

    //endregion

    //region Base Methods

    @Override
    public int getItemViewType(int position) {
        // The type depends on both the kind of row and the category flag, so rows of one category
        // always share a view type.
        return getItem(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        // Three types, numbered 0, 1 and 2 in ListItem. ListView requires every value from
        // getItemViewType to lie in the range from 0 to this count minus one.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (viewType == ListItem.VIEW_TYPE_HEADER) {
            SimpleListHeader simpleListHeader;
            // A recycled view is reused only when its class matches the row type; otherwise the
            // layout is inflated with attachToRoot false, because the ListView attaches the rows
            // itself.
            if (convertView instanceof SimpleListHeader) {
                simpleListHeader = (SimpleListHeader) convertView;
            } else {
                simpleListHeader = (SimpleListHeader) inflater.inflate(R.layout.fragment_simple_list_header, parent, false);
            }

            // Header rows show only the category name; the sponsor field of a header item stays
            // null.
            simpleListHeader.configCell(getItem(position).sponsorCategory.name);
            return simpleListHeader;
        } else if (viewType == ListItem.VIEW_TYPE_DETAIL_ITEM) {
            SponsorsDetailListItem itemCell;
            if (convertView instanceof SponsorsDetailListItem) {
                itemCell = (SponsorsDetailListItem) convertView;
            } else {
                itemCell = (SponsorsDetailListItem) inflater.inflate(R.layout.fragment_sponsors_detail_list_item, parent, false);
            }

            itemCell.configCell(getItem(position).sponsor);
            return itemCell;
        } else {
            SponsorsNonDetailListItem cell;
            if (convertView instanceof SponsorsNonDetailListItem) {
                cell = (SponsorsNonDetailListItem) convertView;
            } else {
                cell = (SponsorsNonDetailListItem) inflater.inflate(R.layout.fragment_sponsors_non_detail_list_item, parent, false);
            }

            cell.configCell(getItem(position).sponsor);
            return cell;
        }
    }

    //endregion

    //region ListItem Class

    class ListItem {

        /**
         * The ITEM_TYPE values say what a row holds, and the VIEW_TYPE values say which layout
         * draws it. A header item always maps to VIEW_TYPE_HEADER.
         */
        static final int ITEM_TYPE_HEADER = 0;
        static final int ITEM_TYPE_ITEM = 1;

        static final int VIEW_TYPE_HEADER = 0;
        static final int VIEW_TYPE_DETAIL_ITEM = 1;
        static final int VIEW_TYPE_NON_DETAIL_ITEM = 2;

        public int type;
        public SponsorCategory sponsorCategory;
        public Sponsor sponsor;
        public String title;

        ListItem(SponsorCategory sponsorCategory) {
            this.type = ITEM_TYPE_HEADER;
            this.sponsorCategory = sponsorCategory;
        }

        ListItem(SponsorCategory sponsorCategory, Sponsor sponsor) {
            this.type = ITEM_TYPE_ITEM;
            this.sponsorCategory = sponsorCategory;
            this.sponsor = sponsor;
        }

        int getViewType() {
            if (type == ITEM_TYPE_HEADER) {
                return VIEW_TYPE_HEADER;
            } else {
                // Example: when canDisplayDetailedInfo is true a sponsor row gets type 1 and a
                // SponsorsDetailListItem, which SponsorsFragment opens on click; when it is false
                // the row gets type 2 and the click is ignored.
                return sponsorCategory.canDisplayDetailedInfo ? VIEW_TYPE_DETAIL_ITEM : VIEW_TYPE_NON_DETAIL_ITEM;
            }
        }
    }

    //endregion
}
