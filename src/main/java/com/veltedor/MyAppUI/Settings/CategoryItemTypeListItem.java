/*
 * A list row for one category item type. It shows the type's icon and description, a disclosure
 * character, and the names of the flagged categories of that type joined by commas. Child views
 * are looked up once in onFinishInflate, after XML inflation, and configCell then fills them for
 * each bound type. configCell depends on those lookups having run, so the row has to be created by
 * inflating its layout.
 */
package com.veltedor.MyAppUI.Settings;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;

import java.util.List;
import java.util.Map;

public class CategoryItemTypeListItem extends LinearLayout {

    private TextView icon;
    private TextView categoryItemTextView;
    private TextView userCategoryTextView;
    private TextView disclosureTextView;

    public CategoryItemTypeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Child views exist only once inflation has finished, so the lookups are done here and not
        // in the constructor.
        icon = findViewById(R.id.icon);
        categoryItemTextView = findViewById(R.id.categoryItemTextView);
        userCategoryTextView = findViewById(R.id.userCategoryTextView);
        disclosureTextView = findViewById(R.id.disclosureTextView);

        applyTheme();
    }

    private void applyTheme() {
        ApplicationTheme currentTheme = ThemeManager.currentTheme;

        // Only the icon is themed, and configCell later replaces this colour with the type's own
        // colour.
        icon.setTextColor(currentTheme.iconColor);
    }

    public void configCell(final CategoryItem.CategoryItemType cellValue, List<CategoryItem> memberCategories) {
        icon.setText(cellValue.getIcon());
        icon.setTextColor(cellValue.getColor());
        // The icon text and the disclosure character are both drawn with this icon font.
        Typeface font = FontManager.getTypeface(getContext(), "fonts/fa-solid-900.ttf");
        icon.setTypeface(font);

        disclosureTextView.setText("\uf054");
        disclosureTextView.setTypeface(font);

        categoryItemTextView.setText(cellValue.getDescription());

        // Groups the passed categories by type, takes the list for this row's type, keeps only the
        // ones flagged as member categories, and joins their names. Example: if this type holds A
        // (flagged), B (not flagged) and C (flagged), the row shows "A, C".
        Map<CategoryItem.CategoryItemType, List<CategoryItem>> categoryMap = CollectionUtilities.groupBy(
                memberCategories,
                new CollectionUtilities.GroupByKeyPredicate<CategoryItem.CategoryItemType, CategoryItem>() {
                    @Override
                    public CategoryItem.CategoryItemType getKey(CategoryItem elementToGroup) {
                        return elementToGroup.categoryItemType;
                    }
                });
        List<CategoryItem> filteredList = categoryMap.get(cellValue);
        filteredList = CollectionUtilities.where(filteredList,
                new CollectionUtilities.Predicate<CategoryItem>() {
                    @Override
                    public boolean evaluate(CategoryItem category) {
                        return category.isMemberCategory;
                    }
                });
        List<CharSequence> userCategories = CollectionUtilities.transform(
                filteredList,
                new CollectionUtilities.TransformPredicate<CategoryItem, CharSequence>() {
                    @Override
                    public CharSequence transform(CategoryItem element) {
                        return element.name;
                    }
                });
        userCategoryTextView.setText(TextUtils.join(", ", userCategories));
    }
}
