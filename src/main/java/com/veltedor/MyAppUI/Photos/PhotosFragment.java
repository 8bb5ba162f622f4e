/*
 * Tab screen that browses albums: it lists a folder's child albums and, when a non-folder album is
 * reached, pushes a PhotosGalleryFragment on top to show its media. Every album fetch goes through
 * loadAlbum, which hides the list and shows a status view until AlbumManager calls back;
 * handledLoadedAlbum then chooses between the error message, the list and the gallery.
 * currentAlbum records where the user is, and both pull-to-refresh and back presses use it to pick
 * the next album to load. Back presses go to an open gallery first, before moving up to a parent
 * album.
 */
package com.veltedor.MyAppUI.Photos;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppUI.MainTabBar.TabBarFragment;
import com.veltedor.MyAppUI.R;

import java.util.ArrayList;

public class PhotosFragment extends TabBarFragment
{
    /**
     * This is the album loaded when the view is created, so it must be set before onCreateView
     * runs.
     */
    public int initialAlbumId;

    private View view;
    private ListView albumListView;
    private TextView messageTextView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AlbumsArrayAdapter adapter;
    private PhotosGalleryFragment photosGalleryFragment;
    private View statusView;
    private TextView statusTextView;
    private ProgressBar progressBar;
    /**
     * The album now shown; it is null until the first load succeeds or a row is tapped.
     */
    private Album currentAlbum;

    /*
     * Initializers
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_photos, container, false);

        this.messageTextView = (TextView)this.view.findViewById(R.id.messageTextView);

        this.swipeRefreshLayout = (SwipeRefreshLayout)this.view.findViewById(R.id.swipeRefreshLayout);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads the current album, or the initial one if nothing has loaded yet;
                // the callback in loadAlbum stops the spinner.
                loadAlbum(currentAlbum != null ? currentAlbum.id : initialAlbumId);
            }
        });

        this.albumListView = (ListView)this.view.findViewById(R.id.albumListView);
        // The adapter starts with an empty list, and rows arrive only through updateData after a
        // load.
        this.adapter = new AlbumsArrayAdapter(this.getContext(), 0, new ArrayList<Album>());
        this.albumListView.setAdapter(this.adapter);
        this.albumListView.setOnItemClickListener(this.itemClickListener);

        // The text is set once here; loadAlbum hides the message, and only a failed load shows it
        // again.
        this.messageTextView.setText(getResources().getString(R.string.loading_photos));
        this.statusView = this.view.findViewById(R.id.statusView);
        this.statusTextView = (TextView) this.view.findViewById(R.id.statusTextView);
        this.progressBar = (ProgressBar) this.view.findViewById(R.id.progressBar);

        // Reset so refresh and back presses never act on an album left over from an earlier view
        // of this fragment.
        this.currentAlbum = null;

        // This must run after the status views are found, since applyTheme colors them.
        this.applyTheme();

        this.loadAlbum(this.initialAlbumId);

        return this.view;
    }

    /*
     * Theme
     */
    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        this.view.setBackgroundColor(theme.mediumBGColor);

        this.statusTextView.setTextColor(theme.darkTextColor);
        // Tints the spinner by multiplying its drawable with the accent color.
        this.progressBar.getIndeterminateDrawable().setColorFilter(theme.accentColor, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public boolean onBackPressed() {
        if(this.photosGalleryFragment != null) {
            // Read before forwarding, since the gallery's own back handling may change what it
            // shows.
            boolean fragmentVisible = this.photosGalleryFragment.hasFragmentVisible();

            // Forward to our child fragment
            this.photosGalleryFragment.onBackPressed();

            // If the gallery had no fragment of its own showing, return to the parent album
            if(! fragmentVisible) {
                this.photosGalleryFragment = null;

                // Both paths into showAlbumPhotos set currentAlbum first, so here it is the album
                // the gallery showed and its parentId is the folder to go back to.
                this.loadAlbum(this.currentAlbum.parentId);
            }

            // The method returns false after the gallery took the press and true otherwise,
            // including when nothing has loaded yet.
            return false;
        }

        // An album with id 0 gets no parent load, so a back press there reloads nothing.
        if(this.currentAlbum != null && this.currentAlbum.id != 0) {
            this.loadAlbum(this.currentAlbum.parentId);
        }

        return true;
    }

    private void loadAlbum(final int albumId) {
        // The list and message stay hidden and the status view shows until the callback below
        // arrives.
        this.albumListView.setVisibility(View.GONE);
        this.messageTextView.setVisibility(View.INVISIBLE);
        this.statusView.setVisibility(View.VISIBLE);

        AlbumManager.getAlbumDetails(albumId, new ApiServiceCallback<Album>() {
            @Override
            public void result(Album data, ApiServiceErrorInfo errorInfo) {
                handledLoadedAlbum(data, errorInfo);
                // Stops the pull-to-refresh spinner after every load, whether it succeeded or
                // failed and whether or not a swipe started it.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void handledLoadedAlbum(Album album, ApiServiceErrorInfo errorInfo) {

        this.statusView.setVisibility(View.INVISIBLE);

        // On error the list is emptied and the message shown, while currentAlbum keeps its old
        // value, so a refresh retries the same album.
        if(errorInfo != null) {
            this.adapter.updateData(new ArrayList<Album>());
            this.messageTextView.setVisibility(View.VISIBLE);
            return;
        }

        this.currentAlbum = album;

        if(album.isFolder) {
            this.adapter.updateData(album.childAlbums);
            this.messageTextView.setVisibility(View.GONE);
            this.albumListView.setVisibility(View.VISIBLE);
        }
        else {
            // The list stays hidden while the gallery covers this fragment.
            this.showAlbumPhotos(album);
        }
    }

    private void showAlbumPhotos(Album album) {
        // Create our gallery view fragment
        this.photosGalleryFragment = new PhotosGalleryFragment();
        // The album is set on the new fragment before the transaction adds it.
        this.photosGalleryFragment.album = album;

        // Show the fragment
        FragmentManager manager = this.getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // The fragment's toString serves as both the tag and the back-stack name; the four
        // animations cover entering, leaving and their reverse when the stack is popped.
        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .add(R.id.photos_fragment_container, this.photosGalleryFragment, this.photosGalleryFragment.toString())
                .addToBackStack(this.photosGalleryFragment.toString())
                .commit();
    }

    /*
     * Listeners
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Album album = adapter.getItem(position);

            StatisticsManager.logEvent(StatisticsManager.ActionType.AlbumViewed, album.id);

            // Set before any load, so back and refresh start from the tapped album even before its
            // details arrive.
            currentAlbum = album;

            // A folder is fetched again to get its children, while any other album opens the
            // gallery straight from the list's copy.
            if(album.isFolder) {
                PhotosFragment.this.loadAlbum(album.id);
            }
            else {
                PhotosFragment.this.showAlbumPhotos(album);
            }
        }
    };
}
