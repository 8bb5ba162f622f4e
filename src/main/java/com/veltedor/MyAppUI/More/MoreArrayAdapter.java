/*
 * Shows MoreItem rows in a list, each drawn by a recycled or newly inflated MoreItemView that is
 * told to show the item. Callers replace the whole row set with updateData and find a row's
 * position by its numeric id.
 */
package com.veltedor.MyAppUI.More;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.veltedor.MyAppUI.R;

import java.util.List;

class MoreArrayAdapter extends ArrayAdapter<MoreArrayAdapter.MoreItem> {
    private LayoutInflater inflater;

    MoreArrayAdapter(Context context, int resource) {
        super(context, resource);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces every row; an empty list leaves the adapter empty.
     */
    void updateData(final List<MoreItem> items) {
        clear();
        for (MoreItem item : items) {
            add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Scans rows in order and returns the first position whose id matches, or -1 when none does.
     */
    int indexOfItemWithId(int id) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).id == id)
                return i;
        }
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        MoreItemView cell = null;
        // A recycled row is reused only if it is a MoreItemView; otherwise a new one is inflated
        // without attaching it, since the list adds it itself.
        if (convertView instanceof MoreItemView) {
            cell = (MoreItemView) convertView;
        }

        if (cell == null) {
            cell = (MoreItemView) inflater.inflate(R.layout.fragment_more_item, parent, false);
        }

        cell.configCell(getItem(position));

        return cell;
    }

    /**
     * The id drives click handling; icon is a glyph drawn with the typeface file named by font.
     */
    static class MoreItem {
        public int id;
        public String icon;
        public String text;
        public String font;

        MoreItem(int newId, String newIcon, String newText, String newFont) {
            id = newId;
            icon = newIcon;
            text = newText;
            font = newFont;
        }
    }
}
