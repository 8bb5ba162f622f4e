/*
 * Adapter for a settings list whose position 0 is a header and whose later positions are items
 * shifted down by one. updateData picks one of two sources. With showCategories set, it shows the
 * categories of one type under a header coloured for that type; otherwise it shows the settings
 * list under a plain settings header. enterEditMode switches the rows into their editable state.
 */
package com.veltedor.MyAppUI.Settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Shared.SimpleListHeader;

import java.util.ArrayList;
import java.util.List;

class SettingsAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    private Context context;
    private LayoutInflater inflater;
    private CategoryItem.CategoryItemType categoryItemType;
    private List<CategoryItem> categories = new ArrayList<>();
    private List<CategoryItem> filteredCategories = new ArrayList<>();
    private boolean isEditable = false;
    private List<CategoryItem> settings = new ArrayList<>();
    private boolean showCategories = false;

    SettingsAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    void updateData(List<CategoryItem> categories, List<CategoryItem> settings, boolean showCategories, final CategoryItem.CategoryItemType categoryItemType) {
        this.categories = categories;
        this.categoryItemType = categoryItemType;
        this.settings = settings;
        this.showCategories = showCategories;
        // When showCategories is off, filteredCategories is the categories list itself, not a
        // copy.
        filteredCategories = showCategories ? CollectionUtilities.where(categories,
                new CollectionUtilities.Predicate<CategoryItem>() {
                    @Override
                    public boolean evaluate(CategoryItem cat) {
                        return cat.categoryItemType == categoryItemType;
                    }
        }) : categories;

        notifyDataSetChanged();
    }

    void enterEditMode() {
        isEditable = true;
        notifyDataSetChanged();
    }

    List<CategoryItem> getSettings() {
        return settings;
    }

    List<CategoryItem> getCategories() {
        return categories;
    }

    @Override
    public int getCount() {
        // Returns 0, with no header, only when both the filtered categories and the settings are
        // empty. Otherwise it returns the shown list's size plus one for the header. Example:
        // showCategories with 3 filtered categories gives 4, and showCategories with no filtered
        // categories but some settings gives 1, a lone header.
        if (filteredCategories.size() == 0 && settings.size() == 0) {
            return 0;
        }
        List<CategoryItem> categoryItems = showCategories ? filteredCategories : settings;
        return categoryItems.size() + 1;
    }

    @Override
    public CategoryItem getItem(int position) {
        List<CategoryItem> categoryItems = showCategories ? filteredCategories : settings;
        // Positions are shifted by the header, so position 1 maps to element 0; position 0 is the
        // header and has no item.
        return categoryItems.get(position-1);
    }

    /**
     * Finds the first setting whose lower-cased name contains "text message" and returns its list
     * index plus one for the header, or -1 if none matches. Example: a match at settings index 2
     * gives position 3. It searches settings regardless of showCategories.
     */
    int indexOfSmsSetting() {
        CategoryItem find = CollectionUtilities.first(settings, new CollectionUtilities.Predicate<CategoryItem>() {
            @Override
            public boolean evaluate(CategoryItem category) {
                return category.name.toLowerCase().contains("text message");
            }
        });
        return find == null ? -1 : settings.indexOf(find) + 1;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }


    @Override
    public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        int type = getItemViewType(position);
        // Item rows are reused only from recycled SettingsListItem views and header rows only from
        // SimpleListHeader views; any other view is replaced by a freshly inflated one.
        if (type == TYPE_ITEM) {
            final SettingsListItem view = (SettingsListItem) ((convertView instanceof SettingsListItem) ? convertView :
                    inflater.inflate(R.layout.fragment_settings_list_item, parent, false));
            CategoryItem cellValue = getItem(position);

            // configure the cell
            view.configCell(cellValue, isEditable);

            return view;
        } else {
            final SimpleListHeader view = (SimpleListHeader) ((convertView instanceof SimpleListHeader) ? convertView :
                    inflater.inflate(R.layout.fragment_simple_list_header, parent, false));

            // The header text and colour come from the type passed to updateData, so that type
            // must be non-null whenever showCategories is set.
            if (showCategories) {
                view.configCellWithColor(categoryItemType.getDescription(), categoryItemType.getColor());
            } else {
                view.configCell(context.getString(R.string.settings));
            }
            return view;
        }
    }

}
