/*
 * A row view for the More list showing an icon glyph beside a label. Child views are found and the
 * icon tinted from the current theme once XML inflation finishes, and configCell then fills them
 * for each item.
 */
package com.veltedor.MyAppUI.More;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;

public class MoreItemView extends LinearLayout {
    private TextView icon;
    private TextView textView;

    public MoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        icon = findViewById(R.id.icon);
        textView = findViewById(R.id.textView);

        applyTheme();
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        icon.setTextColor(theme.iconColor);
    }

    public void configCell(MoreArrayAdapter.MoreItem item) {
        icon.setText(item.icon);
        textView.setText(item.text);

        // The typeface is looked up for each item because rows can use different icon fonts.
        Typeface typeface = FontManager.getTypeface(getContext(), item.font);
        icon.setTypeface(typeface);
    }
}
