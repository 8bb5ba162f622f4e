/*
 * Shows an album's images in a swipeable pager that opens at imageIndex, with an info panel
 * (caption, uploader, age) and a favorite toggle for the image on screen. The public album,
 * favorites and imageIndex fields are read in onCreateView, so they must be set before the view is
 * created. Each page change goes through updateUIForPosition, which records the position, tells
 * the adapter which page is current and refreshes the panel, the favorite state and the toolbar
 * counter (position 0 in a 12-image album reads "1 / 12"). A favorite toggle calls the members
 * API, flips isFavorite only on success, then re-fetches the favorites album, while the share
 * button's presence depends on an asynchronously fetched organization feature.
 */
package com.veltedor.MyAppUI.Photos;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Managers.ShareManager.ShareManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.DateAgo;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.FontManager;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

public class PhotosGallerySwipeImagesFragment extends Fragment
{
    /**
     * Images being shown; its imageAssets list sets the page count and is indexed by page position
     * both here and in the adapter, so it must not be null when the view is created.
     */
    public Album album;
    /**
     * The member's favorites album, used only to decide whether the shown image is a favorite;
     * null means no image is treated as a favorite, and it is replaced after each successful
     * toggle.
     */
    public Album favorites;
    /**
     * Page the pager opens on and the first position passed to updateUIForPosition.
     */
    public int imageIndex;

    private SwipeImageAdapter adapter;
    private ViewPager pager;
    /**
     * Last position given to updateUIForPosition; the share button uses it to pick which image to
     * share.
     */
    private int currentPosition;
    /**
     * Favorite state of imageAsset; it selects which API the favorite button calls and which font
     * and color updateFavoriteButton applies.
     */
    private boolean isFavorite;
    /**
     * Image at currentPosition, or null when that position has no entry in album.imageAssets.
     */
    private ImageAsset imageAsset;

    private View view;
    private Toolbar toolbar;
    private View infoView;
    private TextView favoriteButton;
    private TextView captionTextView;
    private TextView uploadedByTextView;
    private TextView postedDateTextView;
    private Button shareButton;

    private Typeface fontAwesomeRegular;
    private Typeface fontAwesomeSolid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.view = inflater.inflate(R.layout.fragment_photos_gallery_swipe_images, container, false);

        this.toolbar = this.view.findViewById(R.id.toolbar);
        this.shareButton = this.view.findViewById(R.id.shareButton);
        this.pager = (ViewPager)this.view.findViewById(R.id.pager);
        this.infoView = this.view.findViewById(R.id.infoView);
        this.favoriteButton = (TextView)this.view.findViewById(R.id.favoriteButton);
        this.captionTextView = (TextView)this.view.findViewById(R.id.captionTextView);
        this.uploadedByTextView = (TextView)this.view.findViewById(R.id.uploadedByTextView);
        this.postedDateTextView = (TextView)this.view.findViewById(R.id.postedDateTextView);

        // album is assigned before setAdapter because the adapter's getCount and getItem read it
        // as soon as the pager asks for pages.
        this.adapter = new SwipeImageAdapter(this.getActivity().getSupportFragmentManager(), this.pager);
        this.adapter.album = this.album;
        pager.setAdapter(this.adapter);
        // The page-change listener is attached further down, so this jump is not routed through
        // updateUIForPosition; the explicit call near the end of onCreateView handles the starting
        // page instead.
        pager.setCurrentItem(this.imageIndex);

        // Prevent clicks on the info view from falling through to the pager
        this.infoView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            { }
        });

        this.favoriteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // isFavorite here was computed for the image now on screen, so the tap undoes
                // whatever the button currently shows.
                if( isFavorite )
                {
                    // Unfavorite the image
                    MembersManager.deleteFavoriteImage(PhotosGallerySwipeImagesFragment.this.imageAsset.id, new ApiServiceCallback<GenericJsonSerializableObject>()
                    {
                        @Override
                        public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo errorInfo)
                        {
                            // Give up if there is an error.  We will maintain the same state as before.
                            if( errorInfo != null )
                            {
                                // isFavorite, the button and the favorites album are all left
                                // untouched, so a failed request changes nothing on screen.
                                return;
                            }

                            // Change the state of the favorite button
                            PhotosGallerySwipeImagesFragment.this.isFavorite = false;
                            // The favorite flag is set before the refresh is requested, so the
                            // button below updates immediately rather than waiting for the
                            // favorites fetch.
                            AlbumManager.favoriteDeleted(PhotosGallerySwipeImagesFragment.this.imageAsset);

                            // Refresh the favorites album
                            AlbumManager.getFavorites(new ApiServiceCallback<Album>()
                            {
                                @Override
                                public void result(Album result, ApiServiceErrorInfo errorInfo)
                                {
                                    // Keep the favorites we have if they can't be refreshed
                                    if( errorInfo != null )
                                        return;

                                    // Only a successful fetch replaces favorites; on error the
                                    // previous list stays, which may still contain the removed
                                    // image until a later refresh.
                                    PhotosGallerySwipeImagesFragment.this.favorites = result;
                                    PhotosGallerySwipeImagesFragment.this.adapter.notifyDataSetChanged();
                                }
                            });

                            // Update the favorite button
                            PhotosGallerySwipeImagesFragment.this.updateFavoriteButton();
                        }
                    });
                }
                else
                {
                    // Favorite the image
                    MembersManager.addFavoriteImage(PhotosGallerySwipeImagesFragment.this.imageAsset.id, new ApiServiceCallback<GenericJsonSerializableObject>()
                    {
                        @Override
                        public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo errorInfo)
                        {
                            // Give up if there is an error.  We will maintain the same state as before.
                            if( errorInfo != null )
                            {
                                return;
                            }

                            // Change the state of the favorite button
                            PhotosGallerySwipeImagesFragment.this.isFavorite = true;
                            // Mirrors the removal branch: local state is set first, AlbumManager
                            // is told of the addition, and the favorites album is fetched again in
                            // the background.
                            AlbumManager.favoriteAdded(PhotosGallerySwipeImagesFragment.this.imageAsset);

                            // Refresh the favorites album
                            AlbumManager.getFavorites(new ApiServiceCallback<Album>()
                            {
                                @Override
                                public void result(Album result, ApiServiceErrorInfo errorInfo)
                                {
                                    // Keep the favorites we have if they can't be refreshed
                                    if( errorInfo != null )
                                        return;

                                    // The refreshed album is what later page selections consult
                                    // when computing isFavorite for other images.
                                    PhotosGallerySwipeImagesFragment.this.favorites = result;
                                    PhotosGallerySwipeImagesFragment.this.adapter.notifyDataSetChanged();
                                }
                            });

                            // Update the favorite button
                            PhotosGallerySwipeImagesFragment.this.updateFavoriteButton();
                        }
                    });
                }
            }
        });

        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            { }

            @Override
            public void onPageSelected(int position)
            {
                // Every swipe to a new page refreshes the panel and tells the adapter which page
                // fragment is current.
                PhotosGallerySwipeImagesFragment.this.updateUIForPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state)
            { }
        });

        // Do or don't show Share Button based on organization features
        OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>()
        {
            @Override
            public void result(Organization result, ApiServiceErrorInfo errorInfo)
            {
                // On an error or with no organization, the share button keeps its laid-out
                // visibility and gets no click listener.
                if( errorInfo != null )
                    return;

                if( result == null )
                    return;

                // Check for feature to disallow sharing
                String disablePhotoShareValue = result.getFeatureValue("DisablePhotoShare");
                // The comparison ignores case, so "TRUE" or "True" also hides the button; a
                // missing feature or any other value leaves sharing enabled.
                if( disablePhotoShareValue != null && disablePhotoShareValue.toLowerCase().equals("true") )
                {
                    PhotosGallerySwipeImagesFragment.this.shareButton.setVisibility(View.GONE);
                }
                else
                {
                    PhotosGallerySwipeImagesFragment.this.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Get the image asset
                            ImageAsset imageAssetToShare = null;
                            try
                            {
                                // An out-of-range currentPosition throws and is swallowed, leaving
                                // imageAssetToShare null so the tap does nothing.
                                imageAssetToShare = PhotosGallerySwipeImagesFragment.this.album.imageAssets.get(PhotosGallerySwipeImagesFragment.this.currentPosition);
                            }
                            catch( Exception ex )
                            { }

                            if (imageAssetToShare == null) {
                                // We got an invalid position, so give up.
                                return;
                            }

                            // Sharing is handed off to ShareManager with the fragment's context
                            // and the chosen image.
                            ShareManager.shareImageAsset(PhotosGallerySwipeImagesFragment.this.getContext(), imageAssetToShare);
                        }
                    });
                }
            }
        }, null);

        // Font for icons
        Typeface myappfont = FontManager.getTypeface(this.getContext(), "fonts/fontello.ttf");
        // The toolbar's icons are drawn with the icon font rather than the default typeface.
        FontManager.markAsIconContainer(this.toolbar, myappfont);

        // Fonts for Font Awesome Regular 400 and Solid 900
        this.fontAwesomeRegular = FontManager.getTypeface(this.getContext(), "fonts/fa-regular-400.ttf");
        // The regular face is applied to the favorite button for a non-favorite and the solid face
        // for a favorite, as chosen in updateFavoriteButton.
        this.fontAwesomeSolid = FontManager.getTypeface(this.getContext(), "fonts/fa-solid-900.ttf");

        // Apply theme
        this.applyTheme();

        // Update the UI for the starting position
        this.updateUIForPosition(this.imageIndex);

        // Show help overlay
        this.showHelpOverlay();

        // showHelpOverlay above reads the share button's visibility, so it sees the hidden state
        // only if the organization callback has already run.
        return this.view;
    }

    // Update UI with information for the image at the specified position
    private void updateUIForPosition(int position)
    {
        // Save this off
        this.currentPosition = position;

        // Notify the adapter
        this.adapter.setCurrentItemPosition(position);

        // Get the image asset
        this.imageAsset = null;

        // A position outside album.imageAssets throws and is caught, leaving imageAsset null; for
        // example position 5 in a 5-image album takes the empty branch below.
        try
        {
            this.imageAsset = this.album.imageAssets.get(position);
        }
        catch( Exception ex )
        { }

        // If there is no image asset at the position, hide the favorite button and clear the info
        if( this.imageAsset == null )
        {
            // INVISIBLE rather than GONE keeps the button's space in the layout while the texts
            // are cleared.
            this.favoriteButton.setVisibility(View.INVISIBLE);
            this.captionTextView.setText("");
            this.uploadedByTextView.setText("");
            this.postedDateTextView.setText("");

            return;
        }

        // Show the favorite button
        this.favoriteButton.setVisibility(View.VISIBLE);

        // Is this image asset in the favorites list (none are known if they could not be had).
        this.isFavorite = this.favorites != null && CollectionUtilities.any(this.favorites.imageAssets, new CollectionUtilities.Predicate<ImageAsset>()
        {
            // The predicate compares ids, so a favorites entry that is a different object for the
            // same image still counts as a match.
            @Override
            public boolean evaluate(ImageAsset imageAsset)
            {
                // Reads the fragment's imageAsset field, which holds the image just looked up for
                // this position.
                return imageAsset.id == PhotosGallerySwipeImagesFragment.this.imageAsset.id;
            }
        });

        // Update the favorite button
        this.updateFavoriteButton();

        // Update info about the image
        String uploader = this.imageAsset.getUserName();
        // caption must not be null here, because its length is checked on the next line.
        this.captionTextView.setText(this.imageAsset.caption);
        // An empty caption collapses the caption view entirely with GONE instead of showing a
        // blank line.
        this.captionTextView.setVisibility(this.imageAsset.caption.length() == 0 ? View.GONE : View.VISIBLE);
        // The uploaded_by string is used as a format pattern with the uploader name; a null or
        // empty name leaves the line blank.
        this.uploadedByTextView.setText(ApiUtilities.isStringNullOrEmpty(uploader) ? "" : String.format(this.getString(R.string.uploaded_by), uploader));
        // DateAgo turns the creation time into a relative age for display.
        this.postedDateTextView.setText(DateAgo.timeAgo(this.imageAsset.createdOn));

        // Update titlebar
        this.toolbar.setTitle(String.format("%d / %d", position + 1, this.album.imageAssets.size()));
    }

    // Show the favorite button for the current state
    private void updateFavoriteButton()
    {
        // The glyph stays the same and only the font face changes between solid for a favorite and
        // regular otherwise.
        FontManager.markAsIconContainer(this.favoriteButton, this.isFavorite ? this.fontAwesomeSolid : this.fontAwesomeRegular);
        // A favorite is drawn in red; otherwise the current theme's light text color is used, so
        // ThemeManager.currentTheme must be set.
        this.favoriteButton.setTextColor(this.isFavorite ? Color.RED : ThemeManager.currentTheme.lightTextColor);
    }

    /**
     * Colors the toolbar title, backgrounds and info texts from the current theme; it runs once
     * after the views are looked up.
     */
    private void applyTheme()
    {
        ApplicationTheme theme = ThemeManager.currentTheme;

        // TitleBar
        this.toolbar.setTitleTextColor(theme.lightTextColor);

        // Views
        this.view.setBackgroundColor(theme.mediumBGColor);
        this.infoView.setBackgroundColor(theme.darkBGColor);
        this.captionTextView.setTextColor(theme.lightTextColor);
        this.uploadedByTextView.setTextColor(theme.lightTextColor);
        this.postedDateTextView.setTextColor(theme.lightTextColor);
    }

    private void showHelpOverlay()
    {
        // Nothing is shown when help overlays are turned off globally.
        if( HelpOverlayUtilities.areHelpOverlaysDisabled() )
            return;

        // Return if we are hiding the share button
        if( this.shareButton.getVisibility() != View.VISIBLE )
            return;

        // Passing an id makes the library remember this sequence, so it is shown only once for
        // that id.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this.getActivity(), "PhotosGallerySwipeImagesFragment");
        sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(this.getActivity(), this.shareButton, this.getString(R.string.overlay_text_photos_share_button)));
        sequence.start();
    }
}
