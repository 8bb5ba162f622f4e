/*
 * Shows one album asset in a TouchImageView loaded through Glide, and for video assets adds a play
 * button that opens the asset's mediaUrl with an ACTION_VIEW intent. The swipe parent calls
 * setIsCurrentFragment to switch between the full source URL for the current page and the
 * getAbsoluteUrlString(300, 300) URL for other pages. imageAsset must be set before onCreateView.
 */
package com.veltedor.MyAppUI.Photos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppUI.Extensions.TouchImageView;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.GlideApp;

public class PhotosGallerySingleImageFragment extends Fragment {
    private boolean _isCurrentFragment = false;
    private View _view;
    private TouchImageView _imageView;

    public ImageAsset imageAsset;
    WebView webView;

    /**
     * Does nothing when the flag is unchanged. Before the view exists it only stores the flag, and
     * onCreateView's first load then uses it.
     */
    public void setIsCurrentFragment(boolean isCurrent) {
        if (_isCurrentFragment == isCurrent) { return; }
        _isCurrentFragment = isCurrent;
        if (_imageView != null) {
            loadImageAssetIntoImageView();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        _view = inflater.inflate(R.layout.fragment_photos_gallery_single_image, container, false);
        _imageView = _view.findViewById(R.id.imageView);
        Button videoPlayButton = _view.findViewById(R.id.playVideoButton);
        webView = _view.findViewById(R.id.webView);

        // Make sure everything is invisible at first
        _imageView.setVisibility(View.INVISIBLE);
        videoPlayButton.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.INVISIBLE);

        _imageView.setVisibility(View.VISIBLE);

        // Load the image asset
        loadImageAssetIntoImageView();

        // Only video assets get the play button; the web view stays hidden.
        if (imageAsset.assetType == ImageAsset.MediaAssetType.Video) {
            videoPlayButton.setVisibility(View.VISIBLE);
            videoPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(imageAsset.mediaUrl));
                    startActivity(browserIntent);
                }
            });
        }

        // Apply the theme
        applyTheme();

        return _view;
    }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        _view.setBackgroundColor(theme.mediumBGColor);
        _imageView.setBackgroundColor(theme.mediumBGColor);
    }

    private void loadImageAssetIntoImageView() {
        // The current page loads getSourceUrlString, and any other page loads the URL built with
        // 300 and 300.
        String url = _isCurrentFragment ? imageAsset.getSourceUrlString() : imageAsset.getAbsoluteUrlString(300, 300);
        GlideApp.with(this.getContext())
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The bitmap is set when Glide delivers it, so the view keeps its previous
                        // image until a reload finishes.
                        _imageView.setImageBitmap(resource);
                    }
                });
    }
}
