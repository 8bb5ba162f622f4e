/*
 * Renders one tweet row of the news list. Child views and the share button are bound once in
 * onFinishInflate, and configCell fills the description and photo for each item it shows. The
 * share handler uses newsEvent as set by the latest configCell, and NewsFragment reads the same
 * field to open the tweet's source link. Items with no photo URI get their Glide image cleared and
 * the image view hidden; otherwise the photo loads as a bitmap.
 */
package com.veltedor.MyAppUI.News;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ShareManager.ShareManager;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.GlideApp;

public class NewsTwitterView extends RelativeLayout {

    public NewsEvent newsEvent; //this is assigned when the cell is configured

    private ImageView imageView;
    private TextView descriptionTextView;

    public NewsTwitterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.imageView = findViewById(R.id.imageView);
        this.descriptionTextView = findViewById(R.id.descriptionTextView);
        Button twitterShareButton = findViewById(R.id.twitterShareButton);
        twitterShareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareManager.shareTwitter(getContext(), newsEvent);
            }
        });

        // Icon-font setup is per inflated view, so reused rows keep it.
        Typeface iconTypeface = FontManager.getTypeface(getContext(), "fonts/fontello.ttf");
        FontManager.markAsIconContainer(NewsTwitterView.this, iconTypeface);
    }

    public void configCell(NewsEvent newsEvent, Activity activity) {
        this.newsEvent = newsEvent;
        this.descriptionTextView.setText(newsEvent.longDescription);

        if(ApiUtilities.isStringNullOrEmpty(newsEvent.photoURI)) {
            // Clearing stops a load started for the row's previous item from filling the hidden
            // view later.
            GlideApp.with(getContext()).clear(this.imageView);
            this.imageView.setVisibility(View.GONE);
            return;
        }

        this.imageView.setVisibility(View.VISIBLE);
        GlideApp.with(getContext())
                .asBitmap()
                .load(newsEvent.photoURI)
                .into(this.imageView);
    }
}
