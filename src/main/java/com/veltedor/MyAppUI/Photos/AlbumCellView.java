/*
 * Row view for one album in the album list. Once inflated it finds its image view and three text
 * views and themes them; configCell then fills in the name, the description, a count line that
 * depends on whether the album is a folder, and the cover image. Because rows are recycled,
 * configCell clears any image request still bound to the image view before setting the new image.
 */
package com.veltedor.MyAppUI.Photos;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.GlideApp;

public class AlbumCellView extends FrameLayout
{
    private ImageAssetImageView imageView;
    private TextView nameTextView;
    private TextView descriptionTextView;
    private TextView contentTextView;

    /*
     * Initializers
     */
    public AlbumCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
     * Overrides
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.imageView = (ImageAssetImageView) this.findViewById(R.id.imageView);
        this.nameTextView = (TextView) this.findViewById(R.id.nameTextView);
        this.descriptionTextView = (TextView) this.findViewById(R.id.descriptionTextView);
        this.contentTextView = (TextView) this.findViewById(R.id.contentTextView);

        // This must follow the lookups above, since applyTheme dereferences the text views.
        this.applyTheme();
    }

    /*
     * Theme
     */
    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;

        this.nameTextView.setTextColor(theme.darkTextColor);
        this.descriptionTextView.setTextColor(theme.darkTextColor);
        this.contentTextView.setTextColor(theme.mediumTextColor);
    }

    /*
     * Cell Setup
     */
    public void configCell(Album album) {
        this.nameTextView.setText(album.name);
        this.descriptionTextView.setText(album.description);

        String contentText;

        // Folders show their child album count, so 3 gives "Sub Albums: 3"; other albums show
        // media counts, so 12 photos and 2 videos give "Images: 12 Videos: 2".
        if(album.isFolder) {
            contentText = "Sub Albums: " + album.childAlbumCount;
        }
        else {
            contentText = "Images: " + album.photoCount + " Videos: " + album.videoCount;
        }

        this.contentTextView.setText(contentText);

        // Cancels any Glide load still aimed at this recycled image view, so an earlier album's
        // image cannot arrive after the new one is set.
        GlideApp.with(this.getContext()).clear(this.imageView);

        ImageAsset albumImage = album.getAlbumImage();
        // Albums without a cover image get the bundled placeholder drawable instead.
        if(albumImage == null) {
            this.imageView.setImageResource(R.drawable.missing_album);
        }
        else {
            this.imageView.setAsset(albumImage, INVISIBLE);
        }
    }
}
