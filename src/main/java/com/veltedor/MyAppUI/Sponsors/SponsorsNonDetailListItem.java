/*
 * A list row that shows a sponsor's name and logo for categories without detailed info. Unlike the
 * detail row, it keeps no reference to the sponsor, so SponsorsFragment has nothing to open when
 * it is clicked. The child views are found once after inflation, and configCell rebinds them each
 * time the row is reused.
 */
package com.veltedor.MyAppUI.Sponsors;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Models.Sponsor;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;

public class SponsorsNonDetailListItem extends LinearLayout {

    //region Private Properties

    private ImageAssetImageView imageView;
    private TextView textView;

    //endregion

    //region Constructors

    public SponsorsNonDetailListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //endregion

    //region View Management

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The views are looked up once here; configCell depends on both being present in the
        // layout.
        imageView = findViewById(R.id.imageView);
        textView = findViewById(R.id.textView);
    }

    //endregion

    //region Configuration

    public void configCell(Sponsor sponsor) {
        // The text is overwritten on every call, so a recycled row never keeps the previous
        // sponsor's name.
        this.textView.setText(sponsor.name);
        this.imageView.setAsset(sponsor.logo, GONE);
    }

    //endregion
}
