/*
 * Renders one news or event row. onFinishInflate binds the child views and tints the separator
 * with the theme accent color, and configCell fills them for an item. Plain items show the title,
 * long description and the posted day and month. Events with a start date replace those with the
 * start day and month, and a description made of the start time plus the location name. The final
 * description goes through ClickableSpan.convertTextViewText along with the fragment, whose
 * onLinkClicked handles taps on links in it.
 */
package com.veltedor.MyAppUI.News;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;

public class NewsView extends RelativeLayout {

    public NewsEvent newsEvent; //this is assigned when the cell is configured

    private FrameLayout separator;
    private ImageAssetImageView imageView;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private TextView dayTextView;
    private TextView monthTextView;

    public NewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.separator = findViewById(R.id.separator);
        this.imageView = findViewById(R.id.imageView);
        this.titleTextView = findViewById(R.id.titleTextView);
        this.descriptionTextView = findViewById(R.id.descriptionTextView);
        this.dayTextView = findViewById(R.id.dayTextView);
        this.monthTextView = findViewById(R.id.monthTextView);

        applyTheme();
    }

    private void applyTheme()
    {
        ApplicationTheme theme = ThemeManager.currentTheme;
        this.separator.setBackgroundColor(theme.accentColor);
    }

    public void configCell(NewsEvent newsEvent, NewsFragment newsFragment) {
        this.newsEvent = newsEvent;

        Typeface iconTypeface = FontManager.getTypeface(getContext(), "fonts/fontello.ttf");
        // Set on each configuration, not in onFinishInflate as in the other row views.
        FontManager.markAsIconContainer(NewsView.this, iconTypeface);

        this.titleTextView.setText(newsEvent.title);
        this.descriptionTextView.setText(newsEvent.longDescription);

        if (newsEvent.postedDate != null) {
            this.dayTextView.setText(DateFormat.format("d", newsEvent.postedDate));
            this.monthTextView.setText(DateFormat.format("MMM", newsEvent.postedDate));
        } else {
            // a recycled row shows no date of the item it showed before
            this.dayTextView.setText("");
            this.monthTextView.setText("");
        }

        // An event starting at 3:05 PM at a location named Hall shows 3:05PM Hall; with no
        // location name, only the time is shown.
        if (newsEvent.newsFeedType == NewsEvent.NewsEventType.Event && newsEvent.startDate != null) {
            this.dayTextView.setText(DateFormat.format("d", newsEvent.startDate));
            this.monthTextView.setText(DateFormat.format("MMM", newsEvent.startDate));

            String descriptionText = DateFormat.format("h:mma", newsEvent.startDate)
                    + ((newsEvent.orgLocation != null && newsEvent.orgLocation.name != null) ? " " + newsEvent.orgLocation.name : "");

            this.descriptionTextView.setText(descriptionText);
        }

        // Runs after the event branch, so links are found in whichever description text was set
        // last.
        ClickableSpan.convertTextViewText(this.descriptionTextView, newsFragment);
        this.imageView.setAsset(newsEvent.photo, GONE);
    }
}
