/*
 * Row view for one notification: after inflation it finds its description and date text views and
 * colors them from the current theme, and configCell then writes the notification's text and a
 * formatted date. configCell must only run after inflation has finished, since both text views are
 * null until then.
 */
package com.veltedor.MyAppUI.News;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Notification;
import com.veltedor.MyAppUI.R;

public class NotificationsListItem extends FrameLayout
{
    private TextView descriptionTextView;
    private TextView dateTextView;

    /*
     * Initializers
     */
    public NotificationsListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
     * Theme
     */
    private void applyTheme() {
        // The theme is read only during inflation, so a recycled row keeps the colors it got when
        // it was created.
        ApplicationTheme theme = ThemeManager.currentTheme;

        this.descriptionTextView.setTextColor(theme.darkTextColor);
        this.dateTextView.setTextColor(theme.mediumTextColor);
    }

    /*
     * Overrides
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.descriptionTextView = (TextView) this.findViewById(R.id.descriptionTextView);
        this.dateTextView = (TextView) this.findViewById(R.id.dateTextView);

        // The theme is applied after the lookups above because applyTheme dereferences both text
        // views.
        this.applyTheme();
    }

    /*
     * Cell Setup
     */
    public void configCell(Notification notification) {
        this.descriptionTextView.setText(notification.text);

        // The pattern gives an abbreviated month, the day, a four-digit year, then a 12-hour hour,
        // minutes and an AM/PM marker with no space before it.
        String dateText = DateFormat.format("MMM d, yyyy h:mma", notification.date).toString();
        this.dateTextView.setText(dateText);
    }
}
