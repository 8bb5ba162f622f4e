/*
 * Supplies the rows of the category-type list. updateData replaces the held types, and getView
 * binds each type to a CategoryItemTypeListItem together with the shared memberCategories list.
 * Every row reads memberCategories, so it has to be set before rows are drawn.
 */
package com.veltedor.MyAppUI.Settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppUI.R;

import java.util.List;

class CategoryItemTypesAdapter extends ArrayAdapter<CategoryItem.CategoryItemType> {

    private LayoutInflater inflater;
    public List<CategoryItem> memberCategories;

    /**
     * The resource id goes to ArrayAdapter, but getView below inflates its own layout and does not
     * use it.
     */
    CategoryItemTypesAdapter(Context context, int resource) {
        super(context, resource);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void updateData(List<CategoryItem.CategoryItemType> categoryItemTypes) {
        // The whole list is replaced, so the rows show exactly the given types in the given order.
        clear();
        for (CategoryItem.CategoryItemType type : categoryItemTypes){
            add(type);
        }
        notifyDataSetChanged();
    }

    int indexOfItemWithType(CategoryItem.CategoryItemType itemType) {
        for (int i=0; i < getCount(); i++) {
            // Compares by reference (==) and returns the position of the first match, or -1 when
            // the type is not in the list.
            if (getItem(i) == itemType) return i;
        }
        return -1;
    }


    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled view is reused only if it is already a CategoryItemTypeListItem. Otherwise
        // the row layout is inflated without attaching it to the parent.
        CategoryItemTypeListItem view = (CategoryItemTypeListItem) ((convertView instanceof CategoryItemTypeListItem) ? convertView :
                inflater.inflate(R.layout.fragment_category_types_list_item, parent, false));
        CategoryItem.CategoryItemType cellValue = getItem(position);

        // configure the cell
        view.configCell(cellValue, memberCategories);

        return view;
    }

}
