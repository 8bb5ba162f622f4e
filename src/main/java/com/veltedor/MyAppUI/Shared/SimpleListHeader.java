/*
 * A section header for lists that takes its background and text colors from the current theme on
 * inflation; configCell or configCellWithColor then set its text. The colors are read once, so a
 * later theme change doesn't reach a header that is already inflated.
 */
package com.veltedor.MyAppUI.Shared;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppUI.R;

public class SimpleListHeader extends FrameLayout {
    private TextView textView;

    public SimpleListHeader(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.textView = this.findViewById(R.id.textView);
        // The theme is applied here and not in the constructor because the text view exists only
        // after inflation.
        this.applyTheme();
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        this.setBackgroundColor(theme.darkBGColor);
        this.textView.setTextColor(theme.lightTextColor);
    }

    public void configCell(String text) {
        this.textView.setText(text);
    }

    /**
     * The given color replaces the theme background on both the frame and the text view, while the
     * theme's text color is kept.
     */
    public void configCellWithColor(String text, int color) {
        this.textView.setText(text);
        this.setBackgroundColor(color);
        this.textView.setBackgroundColor(color);
    }
}
