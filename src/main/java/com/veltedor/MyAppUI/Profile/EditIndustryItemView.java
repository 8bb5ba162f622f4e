/*
 * Shows one row of the industry list: the industry's name and a checkbox whose state is taken from
 * the callback, not stored in the row. configCell relies on the child views that onFinishInflate
 * looks up, and it runs again every time the row is recycled. A click reports the row's current
 * industry together with the checkbox's new state.
 */
package com.veltedor.MyAppUI.Profile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppUI.R;

public class EditIndustryItemView extends RelativeLayout {
    private TextView nameTextView;
    private AppCompatCheckBox checkbox;
    private Industry industry;
    private IndustryChangedCallback callback;

    public EditIndustryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameTextView = (TextView)findViewById(R.id.nameTextView);
        checkbox = (AppCompatCheckBox)findViewById(R.id.checkbox);
        // The listener is attached only once, but it reads the industry and callback fields when
        // it is clicked, so rebinding through configCell keeps clicks aimed at the current item.
        checkbox.setOnClickListener(checkBoxOnClickListener);
    }

    public void configCell(Industry _industry, IndustryChangedCallback callback) {
        industry = _industry;
        this.callback = callback;
        nameTextView.setText(industry.name);
        checkbox.setChecked(callback.isMemberIndustry(industry.id));
        // Guests can see which industries are selected but cannot toggle them.
        checkbox.setEnabled(!LocalCacheManager.isGuest);
    }

    private final OnClickListener checkBoxOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The checkbox has already toggled by the time the click listener runs, so isChecked
            // gives the new state the user just chose.
            callback.onChange(industry, checkbox.isChecked());
        }
    };

    interface IndustryChangedCallback {
        boolean isMemberIndustry(int id);
        void onChange(Industry industry, boolean checked);
    }
}
