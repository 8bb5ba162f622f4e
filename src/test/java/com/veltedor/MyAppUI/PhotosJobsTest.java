/*
 * Robolectric tests, run at the fixed screen size set by the qualifiers, that drive the Photos tab
 * through its album folders, the grid of an album, the swipe pager, favourites, sharing and
 * saving, and uploads against ApiServer data edited through club(). regatta() walks from the tab
 * to one album, and tapPhoto() opens a grid cell in the pager. upload() plays the full handshake:
 * the tab starts CameraOrImagePickerActivity, the picker starts a chooser, the chooser's result
 * goes back to the picker, and the picker's result goes back to the tab. Helpers call settle()
 * after an action so pending work has finished before the test asserts.
 */
package com.veltedor.MyAppUI;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.*;
import static com.veltedor.MyAppUI.EventsPhotosSteps.*;
import static com.veltedor.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.veltedor.MyAppUI.CameraAndImageSelection.CameraOrImagePickerActivity;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.TestHelper;
import com.veltedor.apistandin.ApiServer;

import org.junit.*;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

// the Photos tab, an album's photos, favourites, sharing and saving a photo, uploads
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PhotosJobsTest {
    /**
     * JUnit needs a rule field to be public; the rule from TestHelper.api() wraps every test in
     * this class.
     */
    @Rule
    public final TestRule api = TestHelper.api();

    // the Spring regatta album (11): 501-503 and the video 504
    private static MainTabBarActivity regatta(String email, String password) throws ClassNotFoundException {
        MainTabBarActivity tabs = tab(email, password, R.id.navigation_photos);
        // Taps the folder first, then the album inside it.
        tapRow(tabs, R.id.albumListView, "Regattas");
        tapRow(tabs, R.id.albumListView, "Spring regatta");
        return tabs;
    }

    private static void tapPhoto(MainTabBarActivity tabs, int index) {
        GridView grid = tabs.findViewById(R.id.gridView);
        // getChildAt only finds cells that are on screen, so the index must be visible; 0 is
        // passed as the id.
        grid.performItemClick(grid.getChildAt(index), index, 0);
        settle();
    }

    private static JsonArray regattaImages() {
        // Reads the album's ImageAssets from ApiServer's data, so uploads made during a test show
        // up in its size.
        return club("Albums", 11).getAsJsonArray("ImageAssets");
    }

    // a picture as a camera or gallery app leaves it
    private static Uri picture(File file, int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // The 40 by 30 bitmap is filled with one color and saved as a JPEG at quality 90.
        picture.eraseColor(color);
        // try-with-resources closes the file before its URI is returned, so readers see the whole
        // JPEG.
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    // the upload button, then the picker's chooser answered by the camera or with the gallery's pictures; returns the chooser
    private static Intent upload(MainTabBarActivity tabs, ClipData chosen, int color) throws Exception {
        tabs.findViewById(R.id.uploadButton).performClick();
        Intent pick = shadowOf(tabs).getNextStartedActivity();
        // setup() takes the picker through its lifecycle to resume, after which it has already
        // started its chooser.
        Activity picker = Robolectric.buildActivity(CameraOrImagePickerActivity.class, pick).setup().get();
        Intent chooser = shadowOf(picker).getNextStartedActivity();
        Intent data = null;
        // With gallery picks, the chooser's result carries them as ClipData; with the camera, the
        // result intent stays null.
        if (chosen != null) (data = new Intent()).setClipData(chosen);
        else { // the camera writes to the picker's file, shared by its FileProvider
            // The first initial intent is the camera's, and its EXTRA_OUTPUT is where the picker
            // expects the photo.
            Uri output = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // For an output path that starts with /external/, the rest of it is taken relative to
            // the external storage directory, and the picture is written there.
            picture(new File(Environment.getExternalStorageDirectory(), output.getPath().replace("/external/", "")), color);
        }
        // The picker must receive its result first, because the result passed on to the tab is the
        // picker's own code and intent.
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, data);
        shadowOf(tabs).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
        // The chooser is returned so a test can inspect the gallery intent it wraps.
        return chooser;
    }

    @Test
    public void foldersAndAlbumsShowTheirCountsAndThumbnailsAndThePullRefreshes() throws Exception {
        MainTabBarActivity tabs = tab(ANN, ANN_PASSWORD, R.id.navigation_photos);
        assertTrue(screenText(tabs).contains("Regattas\nRacing photos\nSub Albums: 2\nClub life\nAround the boathouse\nSub Albums: 2\n"));
        ImageView thumbnail = row(tabs, R.id.albumListView, "Regattas").findViewById(R.id.imageView);
        // await returns whether the condition became true, so asserting it fails if the image
        // never loads.
        assertTrue(await(() -> thumbnail.getDrawable() instanceof BitmapDrawable)); // Glide loads it on its own threads
        tapRow(tabs, R.id.albumListView, "Regattas");
        assertTrue(screenText(tabs).contains("Spring regatta\nLast year's home regatta\nImages: 3 Videos: 1\n"
                + "Autumn head race\nLong-distance racing\nImages: 2 Videos: 0\n"));
        tabs.onBackPressed();
        assertNotNull(row(tabs, R.id.albumListView, "Club life"));

        // The new album has ParentId 0 and no ImageAssets, so it sits at the top level with no
        // thumbnail.
        club().getAsJsonArray("Albums").add(JsonParser.parseString("{\"Id\": 30, \"ParentId\": 0, \"Order\": 3, \"Name\": \"Winter series\","
                + " \"Description\": \"Soon\", \"IsFolder\": false, \"CategoryIds\": [], \"ImageAssets\": []}"));
        // The pull fetches the albums again, so the new one appears without reopening the tab.
        pullToRefresh((ViewGroup) tabs.findViewById(R.id.swipeRefreshLayout));
        View winter = row(tabs, R.id.albumListView, "Winter series"); // with no photo: missing_album
        assertTrue(screenText(tabs).contains("Winter series\nSoon\nImages: 0 Videos: 0\n"));
        // With no photo, the row falls back to the missing_album drawable.
        assertEquals(R.drawable.missing_album, shadowOf(((ImageView) winter.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aTappedPhotoOpensTheSwipeViewAndAVideoPlaysOutsideTheApp() throws Exception {
        MainTabBarActivity tabs = regatta(ANN, ANN_PASSWORD);
        assertTrue(screenText(tabs).contains("4 Photos/Videos"));
        // The pager counts from 1, so tapping cell 1 shows "2 / 4".
        tapPhoto(tabs, 1);
        assertTrue(screenText(tabs).contains("2 / 4\nThe finish line\nUploaded by Ann Archer\n1 month ago\n"));
        ViewPager pager = tabs.findViewById(R.id.pager);
        pager.setCurrentItem(3); // swiped on to the video
        settle();
        assertTrue(screenText(tabs).contains("4 / 4\nThe final\nUploaded by Carla Cole\n"));
        // The pager keeps several pages as children, not in adapter order, so the visible play
        // button is the one to click.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View play = pager.getChildAt(i).findViewById(R.id.playVideoButton);
            if (play.getVisibility() == View.VISIBLE) play.performClick();
        }
        // The play button starts an ACTION_VIEW intent for the video's address.
        Intent video = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("https://www.youtube.com/watch?v=Xq3f1aYbRr0", video.getDataString());
        tabs.onBackPressed(); // to the grid, then to the folder
        settle();
        // The first back leaves the pager, so its counter is gone.
        assertFalse(screenText(tabs).contains("4 / 4"));
        tabs.onBackPressed();
        assertNotNull(row(tabs, R.id.albumListView, "Autumn head race"));
    }

    @Test
    public void theHeartFavouritesAndUnfavouritesThePhoto() throws Exception {
        MainTabBarActivity tabs = regatta(ANN, ANN_PASSWORD);
        tapPhoto(tabs, 1); // 502, a favourite
        TextView heart = tabs.findViewById(R.id.favoriteButton);
        // Red heart text marks a favourite.
        assertEquals(Color.RED, heart.getCurrentTextColor());
        heart.performClick();
        settle();
        assertNotEquals(Color.RED, heart.getCurrentTextColor());
        // Each tap updates the member's Favorites on ApiServer, from [502] to [] and back.
        assertEquals("[]", ApiServer.member(ANN, CLUB).get("Favorites").toString());
        heart.performClick();
        settle();
        assertEquals(Color.RED, heart.getCurrentTextColor());
        assertEquals("[502]", ApiServer.member(ANN, CLUB).get("Favorites").toString());
    }

    @Test
    public void aPhotoIsSavedToThePicturesOrSharedByMail() throws Exception {
        // The installed app handles ACTION_SEND for text/plain, so the share chooser has a mail
        // target; DeviceMediaStore collects saved pictures.
        install("com.android.email", Intent.ACTION_SEND, "text/plain");
        DeviceMediaStore.install();
        MainTabBarActivity tabs = regatta(ANN, ANN_PASSWORD);
        // Storage is granted up front so saving does not stop to ask for permission.
        shadowOf(tabs).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        tapPhoto(tabs, 0);
        tabs.findViewById(R.id.shareButton).performClick();
        android.app.AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the chooser saves the photo; item 0 shares it by mail.
        assertEquals("Photos", chooser.getListView().getAdapter().getItem(1));
        shadowOf(chooser).clickOnItem(1);
        assertTrue(await(() -> screenText(tabs).contains("Successfully saved to Camera Roll."))); // saved on a background thread
        // Java bytes are signed, so & 0xFF turns the first byte into 0..255 before it is compared
        // with 0xFF.
        assertEquals(0xFF, DeviceMediaStore.pictures.get(0).toByteArray()[0] & 0xFF); // a JPEG
        byte[] saved = DeviceMediaStore.pictures.get(0).toByteArray();
        // A width of 800 shows the photo was saved at full size rather than as a thumbnail.
        assertEquals(800, BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth()); // at its own size, 800 x 600

        shadowOf(chooser).clickOnItem(0);
        // awaitStarted waits for the intent, since sharing prepares the attachment first.
        Intent mail = awaitStarted(tabs);
        assertEquals("Look at this!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // read() returns -1 at end of stream, so a value of 0 or more means the attachment has at
        // least one byte.
        assertTrue(tabs.getContentResolver().openInputStream(attached).read() >= 0);
    }

    @Test
    public void picturesFromTheCameraAndTheGalleryAreUploadedToTheAlbum() throws Exception {
        // An app that answers ACTION_IMAGE_CAPTURE makes the picker offer the camera as an initial
        // intent.
        install("com.example.camera", MediaStore.ACTION_IMAGE_CAPTURE, null);
        // Permissions are granted on the application, so every activity built later, the picker
        // included, has them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        MainTabBarActivity tabs = regatta(ANN, ANN_PASSWORD);
        Intent chooser = upload(tabs, null, Color.BLUE); // a photo taken with the camera
        // The gallery intent wrapped by the chooser allows picking several pictures.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog reached 100 and was dismissed when the upload finished.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // The album grows from 4 to 5 images on ApiServer.
        assertEquals(5, regattaImages().size());
        // The new image's ThumbnailURL is fetched over HTTP; InputStream.read returns 0..255, so
        // it needs no mask.
        try (java.io.InputStream served = new java.net.URL(regattaImages().get(4).getAsJsonObject().get("ThumbnailURL").getAsString()).openStream()) {
            assertEquals(0xFF, served.read()); // the stand-in serves the JPEG back
        }

        // newRawUri takes an empty label here, and a second item is added so the gallery answer
        // holds two pictures.
        ClipData chosen = ClipData.newRawUri("", picture(new File(tabs.getCacheDir(), "red.jpg"), Color.RED)); // two from the gallery
        chosen.addItem(new ClipData.Item(picture(new File(tabs.getCacheDir(), "green.jpg"), Color.GREEN)));
        upload(tabs, chosen, 0);
        // Both the server data and the grid count 7 after the two uploads.
        assertEquals(7, regattaImages().size());
        assertEquals(7, ((GridView) tabs.findViewById(R.id.gridView)).getAdapter().getCount());
    }

    // the picker answers with the one picture picked in the gallery; with storage refused in part, it gives up
    // instead of asking again and again
    @Test
    public void thePickerAnswersWithThePictureOrGivesUp() throws Exception {
        // Granting both permissions lets the picker go straight to its chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        MainTabBarActivity tabs = regatta(ANN, ANN_PASSWORD);
        tabs.findViewById(R.id.uploadButton).performClick();
        Activity picker = Robolectric.buildActivity(CameraOrImagePickerActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The gallery's answer carries a single picture as data rather than ClipData, and the
        // picker passes that URI back unchanged.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, shadowOf(picker).getResultIntent().getData());

        // Only write access is refused, so the permission request is answered with one grant and
        // one denial.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        tabs.findViewById(R.id.uploadButton).performClick();
        picker = Robolectric.buildActivity(CameraOrImagePickerActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        // The result intent stands for the system's answer to a permission request, with the names
        // and results arrays in matching order.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, new Intent() // the system's answer
                .putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE})
                .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PERMISSION_GRANTED, PERMISSION_DENIED}));
        // On a partial refusal the picker finishes with RESULT_CANCELED instead of asking again.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    // an album gone from the server says so; favourites that can't be refreshed keep the hearts known before
    @Test
    public void failedLoadsSayWhyOrKeepWhatIsKnown() throws Exception {
        MainTabBarActivity tabs = regatta(ANN, ANN_PASSWORD);
        tapPhoto(tabs, 0); // 501
        TextView heart = tabs.findViewById(R.id.favoriteButton);
        // The tap toggles 501, which makes the app refresh the favourites.
        heart.performClick();
        // answerNext makes only the next request fail, so the favourites refresh fails.
        ApiServer.answerNext(500, "{\"Message\":\"The server is busy.\"}"); // for the favourites' refresh
        settle();
        ((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(1); // 502, a favourite
        settle();
        // After the failed refresh, 502 keeps the red heart it had before.
        assertEquals(Color.RED, heart.getCurrentTextColor());
        tabs.onBackPressed(); // to the grid, then to the folder
        settle();
        tabs.onBackPressed();
        // The album is removed from ApiServer before its row is tapped, so loading it fails and
        // the message names its id, 12.
        club().getAsJsonArray("Albums").remove(club("Albums", 12));
        tapRow(tabs, R.id.albumListView, "Autumn head race");
        assertTrue(screenText(tabs).contains("There is no album 12."));
    }

    // no upload button for a guest or a member who may not upload, no share button when the organisation disables
    // photo sharing; a failed upload shows the server's message
    @Test
    public void uploadAndShareShowOnlyWhereAllowedAndAFailedUploadSaysWhy() throws Exception {
        // Neither the guest nor the second member may upload; clearCaches between the two logins
        // keeps the first session's data out of the second.
        for (String[] account : new String[][] {{GUEST, GUEST_PASSWORD}, {DAN, DAN_PASSWORD}}) {
            assertFalse(account[0], regatta(account[0], account[1]).findViewById(R.id.uploadButton).isShown());
            clearCaches();
        }
        // The flag is set as the string "true" in FeatureJson before this login loads it.
        club().getAsJsonObject("FeatureJson").addProperty("DisablePhotoShare", "true");
        MainTabBarActivity tabs = regatta(ANN, ANN_PASSWORD);
        tapPhoto(tabs, 0);
        // With sharing disabled, the pager hides the share button.
        assertFalse(tabs.findViewById(R.id.shareButton).isShown());
        tabs.onBackPressed();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // The queued 500 makes the upload fail, and its message is shown on screen.
        ApiServer.answerNext(500, "{\"Message\":\"The picture is too large.\"}");
        upload(tabs, ClipData.newRawUri("", picture(new File(tabs.getCacheDir(), "big.jpg"), Color.BLUE)), 0);
        assertTrue(screenText(tabs).contains("The picture is too large."));
        // The album keeps its 4 images after the failed upload.
        assertEquals(4, regattaImages().size());
    }
}
