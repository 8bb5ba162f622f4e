/*
 * A list row showing one CategoryItem's name with a checkbox, which writes the user's taps
 * straight back into that item's isMemberCategory. configCell binds the item and enables the
 * checkbox only while editing and not a guest.
 */
package com.veltedor.MyAppUI.Settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppUI.R;

public class SettingsListItem extends FrameLayout {

    private AppCompatCheckBox checkbox;
    private TextView nameTextView;
    private CategoryItem categoryItem;

    /**
     * A click listener rather than a checked-change one, so the setChecked call in configCell
     * doesn't write back into the item; only user taps do.
     */
    private final View.OnClickListener checkBoxOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            SettingsListItem.this.categoryItem.isMemberCategory = checkbox.isChecked();
        }
    };

    public SettingsListItem(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.nameTextView = this.findViewById(R.id.nameTextView);
        // These views exist only after inflation, so configCell must not run before this.
        this.checkbox = this.findViewById(R.id.checkbox);
        this.checkbox.setOnClickListener(this.checkBoxOnClickListener);
    }

    /**
     * Rebinds the row when it is reused: the listener always writes to the item given last.
     */
    public void configCell(CategoryItem categoryItem, boolean editing) {
        this.categoryItem = categoryItem;

        this.nameTextView.setText(categoryItem.name);
        this.checkbox.setChecked(categoryItem.isMemberCategory);
        this.checkbox.setEnabled(!LocalCacheManager.isGuest && editing);
    }
}
