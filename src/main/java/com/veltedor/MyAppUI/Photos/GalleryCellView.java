/*
 * Grid cell for one image in an album's gallery: after inflation it finds its image view and
 * progress bar, and configCell hands the asset to the image view together with that progress bar.
 */
package com.veltedor.MyAppUI.Photos;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;

public class GalleryCellView extends FrameLayout
{
    private ImageAssetImageView imageView;
    private ProgressBar progressBar;

    /*
     * Initializers
     */
    public GalleryCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.imageView = (ImageAssetImageView) this.findViewById(R.id.imageView);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);

        this.applyTheme();
    }

    /*
     * Cell Setup
     */
    public void configCell(ImageAsset imageAsset) {
        // Unlike AlbumCellView, this cell passes VISIBLE and its own progress bar to setAsset, so
        // the image view receives the bar along with the asset.
        this.imageView.setAsset(imageAsset, VISIBLE, this.progressBar);
    }

    /*
     * Theme
     */
    private void applyTheme() {
    }
}
