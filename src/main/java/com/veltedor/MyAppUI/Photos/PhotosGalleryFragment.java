/*
 * Shows an album's images in a grid, lets members with upload rights pick images and upload them,
 * and opens a swipe view on the tapped image. Loading runs in a chain: favorites are fetched
 * first, then album details, which fill the adapter. Member lookup runs alongside and decides
 * whether the upload button appears. Picked images upload one at a time, and each one is added to
 * the album before the next starts. The public album field must be set before onCreateView, which
 * reads its counts and id.
 */
package com.veltedor.MyAppUI.Photos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Services.ImageAssetService;
import com.veltedor.MyAppAPI.Services.UploadResponse;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.UrlUtilities;
import com.veltedor.MyAppUI.CameraAndImageSelection.CameraOrImagePickerActivity;
import com.veltedor.MyAppUI.R;
import com.veltedor.MyAppUI.Utilities.HelpOverlayUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

public class PhotosGalleryFragment extends Fragment {
    private View _view;
    private GridView _gridView;
    private PhotosGalleryArrayAdapter _adapter;
    private Toolbar _toolbar;
    private View _statusView;
    private TextView _statusTextView;
    private ProgressBar _progressBar;
    private Button _uploadButton;
    private ProgressDialog _uploadProgressDialog;
    /**
     * _uriUploadList and _currentUploadIndex hold the state of one upload run; onActivityResult,
     * uploadNextUri and its callbacks share them, and the index counts files already added to the
     * album.
     */
    private List<Uri> _uriUploadList;
    private PhotosGallerySwipeImagesFragment _swipeImagesFragment;
    private int _currentUploadIndex;
    /**
     * Set after any successful upload and never reset here; the host reads it through
     * getAssetWasUploaded.
     */
    private boolean _assetWasUploaded = false;

    public Album album;
    /**
     * Stays null until the first getFavorites callback and is handed to each swipe fragment when a
     * cell is tapped.
     */
    private Album _favorites;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        _view = inflater.inflate(R.layout.fragment_photos_gallery, container, false);

        // Setup the toolbar
        _toolbar = _view.findViewById(R.id.toolbar);

        // Setup the upload button
        _uploadButton = _view.findViewById(R.id.uploadButton);

        // Setup the Grid View
        _gridView = _view.findViewById(R.id.gridView);
        _gridView.setAdapter(_adapter);
        _gridView.setOnItemClickListener(_itemClickListener);
        _adapter = new PhotosGalleryArrayAdapter(getContext(), 0);
        _gridView.setAdapter(_adapter);

        // Let's update the toolbar title
        _toolbar.setTitle(album.photoCount + album.videoCount + " Photos/Videos");

        // Setup the status view
        _statusView = _view.findViewById(R.id.statusView);
        _statusTextView = _view.findViewById(R.id.statusTextView);
        _progressBar = _view.findViewById(R.id.progressBar);

        // Apply the theme
        applyTheme();

        // Get the album data and member data
        loadAlbumData();
        // These two loads are not ordered against each other; each callback touches only its own
        // views.
        loadMemberData();

        return _view;
    }

    /**
     * True from a grid tap until the next onBackPressed clears the reference.
     */
    public boolean hasFragmentVisible() {
        return (_swipeImagesFragment != null);
    }

    /**
     * Drops the swipe reference and fetches favorites again, so the next swipe fragment receives
     * the current list.
     */
    public void onBackPressed() {
        _swipeImagesFragment = null;
        final PhotosGalleryFragment that = this;
        AlbumManager.getFavorites(new ApiServiceCallback<Album>() {
            @Override
            public void result(Album result, ApiServiceErrorInfo errorInfo) {
                that._favorites = result;
            }
        });
    }

    public boolean getAssetWasUploaded() { return _assetWasUploaded; }

    private void applyTheme() {
        ApplicationTheme theme = ThemeManager.currentTheme;
        _view.setBackgroundColor(theme.mediumBGColor);
        _toolbar.setTitleTextColor(theme.lightTextColor);
        _statusTextView.setTextColor(theme.darkTextColor);
        // MULTIPLY tints the spinner's indeterminate drawable with the theme accent color.
        _progressBar.getIndeterminateDrawable().setColorFilter(theme.accentColor, android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Favorites are fetched before album details, so _favorites is already set by the time the
     * grid fills. The favorites result is stored even if that call reports an error.
     */
    private void loadAlbumData() {
        _statusView.setVisibility(View.VISIBLE);
        final PhotosGalleryFragment that = this;
        AlbumManager.getFavorites(new ApiServiceCallback<Album>() {
            @Override
            public void result(Album result, ApiServiceErrorInfo errorInfo) {
                that._favorites = result;
                AlbumManager.getAlbumDetails(album.id, new ApiServiceCallback<Album>() {
                    @Override
                    public void result(Album result, ApiServiceErrorInfo errorInfo) {
                        // Keep the album we have and say why its photos can't be shown
                        if (errorInfo != null) {
                            _statusView.setVisibility(View.INVISIBLE);
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(AppContext.appName)
                                    .setPositiveButton(android.R.string.ok, null)
                                    .setMessage(errorInfo.errorMessage).show();
                            return;
                        }
                        // Replaces the album with the fetched details, so later uploads and swipe
                        // views use this copy.
                        that.album = result;
                        _adapter.updateData(album.imageAssets);
                        _statusView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });
    }

    /**
     * The button stays hidden until setupUpload shows it. If the first lookup yields no member, a
     * second getMember call is made, and whatever it returns, even null, goes to setupUpload.
     */
    private void loadMemberData() {
        _uploadButton.setVisibility(View.INVISIBLE);
        MembersManager.getMember(new ApiServiceCallback<Member>() {
            @Override
            public void result(Member result, ApiServiceErrorInfo errorInfo) {
                if (result != null) {
                    setupUpload(result);
                    return;
                }
                MembersManager.getMember(null, new ApiServiceCallback<Member>() {
                    @Override
                    public void result(Member result, ApiServiceErrorInfo errorInfo) {
                        setupUpload(result);
                    }
                });
            }
        }, null);
    }

    /**
     * Each guard leaves the button hidden: no member, no member info, no upload permission, a
     * guest session, or an album id of -1.
     */
    private void setupUpload(Member member) {
        if (member == null) { return; }
        if (member.memberInfo == null) { return; }
        if (!member.memberInfo.canUploadMedia) { return; }
        if (LocalCacheManager.isGuest) { return; }
        if (album.id == -1) { return; }
        _uploadButton.setVisibility(View.VISIBLE);
        _uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CameraOrImagePickerActivity.class);
                intent.putExtra("multipleSelection", true);
                // Request code 1 is the one onActivityResult accepts.
                startActivityForResult(intent, 1);
            }
        });
        // Called after the button is made visible, because showHelpOverlay returns early
        // otherwise.
        showHelpOverlay();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) { return; }
        if (requestCode != 1) { return; }
        if (data == null) { return; }
        _uriUploadList = new ArrayList<>();
        // A multiple selection arrives as ClipData with one URI per item; otherwise a single URI
        // is taken from getData when there is no action or the action is image capture.
        if(data.getClipData() != null) {
            ClipData mClipData = data.getClipData();
            for(int i = 0; i < mClipData.getItemCount(); i++) {
                Uri uri = mClipData.getItemAt(i).getUri();
                _uriUploadList.add(uri);
            }
        } else if (data.getAction() == null || data.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
            _uriUploadList.add(data.getData());
        }

        // With nothing picked, no progress dialog is shown and no upload starts.
        if (_uriUploadList.size() == 0) { return; }

        _uploadProgressDialog = new ProgressDialog(getActivity());
        _uploadProgressDialog.setTitle(getString(R.string.please_wait));
        _uploadProgressDialog.setMessage(getString(R.string.uploading));
        _uploadProgressDialog.setIndeterminate(false);
        _uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        _uploadProgressDialog.setProgress(0);
        _uploadProgressDialog.setMax(100);
        _uploadProgressDialog.show();

        _currentUploadIndex = 0;
        // The progress bar is split evenly between files, so 4 files get 25 points each.
        double percentPerFile = 100.0 / _uriUploadList.size();
        uploadNextUri(percentPerFile);
    }

    /**
     * Uploads the file at _currentUploadIndex. The next call is made only from the addImage
     * callback, so files go strictly one after another. A read failure, an empty bitmap or an
     * error hides the dialog and ends the run, and files already added stay in the album.
     */
    private void uploadNextUri(final double percentPerFile) {
        Uri uri = _uriUploadList.get(_currentUploadIndex);
        Bitmap uploadBitmap;
        try {
            uploadBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
            if (uploadBitmap == null) { _uploadProgressDialog.hide(); return; }

            // The decoded bitmap is passed through UrlUtilities.getRotatedBitmap together with its
            // source URI before upload.
            uploadBitmap = UrlUtilities.getRotatedBitmap(getActivity(), uri, uploadBitmap);

            ImageAssetService.uploadImage(uploadBitmap, String.valueOf(album.id), new ApiServiceCallbackWithProgress<UploadResponse>() {
                @Override
                public void result(UploadResponse result, ApiServiceErrorInfo errorInfo) {
                    // An upload error stops the run before the image is added to the album.
                    if (errorInfo != null) {
                        showError(errorInfo);
                        return;
                    }

                    // Flag that an asset was uploaded
                    _assetWasUploaded = true;

                    // Add the asset to the album
                    AlbumManager.addImage(result.url, result.uploadBitmap.getWidth(), result.uploadBitmap.getHeight(), album, new ApiServiceCallback<Album>() {
                        @Override
                        public void result(Album result, ApiServiceErrorInfo errorInfo) {
                            if (errorInfo != null) {
                                showError(errorInfo);
                                return;
                            }
                            // The index advances only after the album add succeeds; the last file
                            // hides the dialog and reloads the grid so the new assets appear.
                            _currentUploadIndex++;
                            if (_currentUploadIndex == _uriUploadList.size()) {
                                _uploadProgressDialog.hide();
                                loadAlbumData();
                                return;
                            }
                            uploadNextUri(percentPerFile);
                        }
                    });
                }

                @Override
                public void progress(int progressPercent) {
                    // The overall percentage is the finished files plus the fraction of the
                    // current one: with 4 files, file index 1 at 50% gives (1 + 0.5) × 25 = 37.5,
                    // which is shown as 37.
                    double percent = (_currentUploadIndex + (progressPercent / 100.0)) * percentPerFile;
                    _uploadProgressDialog.setProgress((int)percent);
                }
            });
        } catch (IOException e) {
            // A file that cannot be read ends the run without an alert.
            _uploadProgressDialog.hide();
        }
    }

    //------------------------------------------------------------------------------
    // region helpers
    //------------------------------------------------------------------------------

    private void showError(ApiServiceErrorInfo apiServiceErrorInfo) {
        // Used for both upload and album-add errors, so the progress dialog is hidden first.
        _uploadProgressDialog.hide();
        new AlertDialog.Builder(getActivity())
                .setTitle(AppContext.appName)
                .setPositiveButton(android.R.string.ok, null)
                .setMessage(apiServiceErrorInfo.errorMessage).show();
    }

    private void showHelpOverlay() {
        if (HelpOverlayUtilities.areHelpOverlaysDisabled()) { return; }
        if (_uploadButton.getVisibility() != View.VISIBLE) { return; }

        // The "PhotosGalleryFragment" string is the id this showcase sequence is registered under.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(getActivity(), "PhotosGalleryFragment");
        sequence.addSequenceItem(HelpOverlayUtilities.createCircleHelpOverlay(getActivity(), _uploadButton, getString(R.string.overlay_text_photos_upload_button)));
        sequence.start();
    }

    // endregion


    //------------------------------------------------------------------------------
    // region Item Click Listener
    //------------------------------------------------------------------------------

    private AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each tap builds a new swipe fragment opened at the tapped position, with the current
            // album and favorites. It is added over the grid rather than replacing it and pushed
            // onto the back stack under its toString name.
            _swipeImagesFragment = new PhotosGallerySwipeImagesFragment();
            _swipeImagesFragment.album = album;
            _swipeImagesFragment.imageIndex = position;
            _swipeImagesFragment.favorites = _favorites;
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                    .add(R.id.photos_fragment_container, _swipeImagesFragment, _swipeImagesFragment.toString())
                    .addToBackStack(_swipeImagesFragment.toString())
                    .commit();
        }
    };

    // endregion
}
