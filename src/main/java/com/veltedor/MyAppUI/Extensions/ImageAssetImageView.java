/*
 * Loads an ImageAsset's picture from a URL into an image view with Glide, choosing the requested
 * size from the view's laid-out dimensions. If the view has no width yet, loading waits for a
 * layout pass that changes its size. A loading view can be shown while a request runs and is
 * hidden on success or failure. A camera or video drawable stands in when the asset is null, its
 * URL is empty or the load fails. A static helper does the same for any ImageView, cropping the
 * bitmap into a circle and pairing it with a fallback text view.
 */
package com.veltedor.MyAppUI.Extensions;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.GlideApp;

public class ImageAssetImageView extends AppCompatImageView {
    /**
     * Kept as a field so the deferred layout listener and the failure callback see the latest
     * asset, including a later null.
     */
    private ImageAsset imageAsset;

    // Determines what resolution to use for display, based on the view's rendering size
    private int useResolution;

    public ImageAssetImageView(Context context) {
        super(context);
    }

    public ImageAssetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor a fixed bundled drawable is shown, since no asset can be loaded
        // there.
        if (isInEditMode()) {
            setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.tab_bar_icon_photos));
        } else {
            TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.ImageAssetImageView,
                    0, 0);

            try {
                useResolution = a.getInt(R.styleable.ImageAssetImageView_useResolution, 0);
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * Same as the three-argument form with no loading view.
     */
    public void setAsset(ImageAsset asset, int missingVisibility) {
        setAsset(asset, missingVisibility, null);
    }

    /**
     * @param loadingView is visible when loading the image asset; hidden when loaded.
     */
    public void setAsset(ImageAsset asset, int missingVisibility, final View loadingView) {
        imageAsset = asset;
        // A null asset shows the camera drawable and applies the caller's chosen visibility, such
        // as GONE or INVISIBLE.
        if (imageAsset == null) {
            setImageResource(R.drawable.camera);
            setVisibility(missingVisibility);
            if (loadingView != null) {
                loadingView.setVisibility(View.INVISIBLE);
            }
            return;
        }
        setVisibility(View.VISIBLE);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        // A width of 0 means the view has not been laid out, so the URL size would be 0 by 0;
        // loading is deferred until a layout gives it a real size.
        if (getWidth() == 0 || getVisibility() != VISIBLE) {
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Layout passes that leave the size unchanged are ignored, so the listener
                    // stays attached until the width or height actually changes.
                    if ((right-left == oldRight-oldLeft) && (bottom-top == oldBottom-oldTop)) {
                        return;
                    }

                    // Removed before loading so the image is requested once, not on every later
                    // resize.
                    removeOnLayoutChangeListener(this);
                    // the asset may have been taken away (set to null) before the layout
                    if (imageAsset != null) loadImageAssetIntoImageView(loadingView);
                }
            });
        }
        else {
            loadImageAssetIntoImageView(loadingView);
        }
    }

    /**
     * @param missingImageTextView : shown when image not found
     * @param missingImageString : text shown when image not found
     */
    public static void loadAssetIntoCircularView(final ImageView imageView, final ImageAsset imageAsset,
                                                 final TextView missingImageTextView, String missingImageString) {
        // The fallback text is made visible up front and hidden only once a bitmap arrives, so it
        // shows while loading, and stays when the asset is null.
        missingImageTextView.setText(missingImageString);
        missingImageTextView.setVisibility(View.VISIBLE);
        if (imageAsset == null) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);

        if (imageView.getWidth() == 0) {
            imageView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if ((right-left == oldRight-oldLeft) && (bottom-top == oldBottom-oldTop)) {
                        return;
                    }

                    imageView.removeOnLayoutChangeListener(this);
                    loadImageAssetIntoCircularImageView(imageView, imageAsset, missingImageTextView);
                }
            });
        }
        else {
            loadImageAssetIntoCircularImageView(imageView, imageAsset, missingImageTextView);
        }
    }

    private static void loadImageAssetIntoCircularImageView(final ImageView imageView, final ImageAsset imageAsset,
                                                            final TextView missingImageTextView) {
        // Only two sizes are requested: a view wider than 150 pixels gets 300 by 300, otherwise
        // 100 by 100; for example a 200-pixel view requests 300.
        int resolution = imageView.getWidth() > 150 ? 300 : 100;
        String url = imageAsset.getAbsoluteUrlString(resolution, resolution);
        GlideApp
                .with(AppContext.context)
                .asBitmap()
                .load(url)
                .centerCrop()
                .into(new BitmapImageViewTarget(imageView) {
                          @Override
                          protected void setResource(Bitmap resource) {
                              // A null bitmap is treated as a missing image, swapping the image
                              // view for the fallback text.
                              if (resource == null) {
                                  missingImageTextView.setVisibility(View.VISIBLE);
                                  imageView.setVisibility(View.GONE);
                                  return;
                              }
                              RoundedBitmapDrawable circularBitmapDrawable =
                                      RoundedBitmapDrawableFactory.create(AppContext.context.getResources(), resource);
                              // setCircular rounds the drawable into a circle, and centerCrop
                              // above fills it.
                              circularBitmapDrawable.setCircular(true);
                              imageView.setImageDrawable(circularBitmapDrawable);
                              missingImageTextView.setVisibility(View.GONE);
                              imageView.setVisibility(VISIBLE);
                          }
                      }
                );
    }

    private void loadImageAssetIntoImageView(final View loadingView) {
        String url;
        if (useResolution == 0) {
            url = imageAsset.getAbsoluteUrlString(getWidth(), getHeight());
        }
        else if (useResolution == 1) {
            url = imageAsset.getAbsoluteUrlString(getWidth()/2, getHeight()/2);
        }
        else {
            url = imageAsset.getSourceUrlString();
        }
        if (ApiUtilities.isStringNullOrEmpty(url)) {
            // An empty URL skips the network request and shows a placeholder matching the asset
            // type.
            setImageResource((imageAsset.assetType == ImageAsset.MediaAssetType.Image ? R.drawable.camera : R.drawable.video));
            if (loadingView != null) {
                loadingView.setVisibility(View.INVISIBLE);
            }
            return;
        }
        // Use Glide library.
        GlideApp
                .with(getContext())
                .asBitmap()
                .load(url)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Re-checks for null because the asset may have been replaced by the time
                        // the request fails; null or image assets get the camera drawable, others
                        // get the video drawable.
                        setImageResource((imageAsset != null && imageAsset.assetType != ImageAsset.MediaAssetType.Image ? R.drawable.video : R.drawable.camera));
                        if (loadingView != null) {
                            loadingView.setVisibility(View.INVISIBLE);
                        }
                        // Returning true tells Glide the failure is handled, so the target does
                        // not apply its own error handling over the placeholder.
                        return true;
                    }
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (loadingView != null) {
                            loadingView.setVisibility(View.INVISIBLE);
                        }
                        // Returning false lets Glide go on to set the bitmap on this view.
                        return false;
                    }
                })
                .into(this);
    }
}
