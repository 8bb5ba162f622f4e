/*
 * tests that drive the More tab's My Profile screen in a Robolectric activity, then check both the
 * screen text and the user record ApiServer holds. Each test opens the tabs with more(...) and
 * enters the profile with tap; pressEdit moves the screen between read and edit modes and back.
 * The saved JSON is read back from ApiServer after the save. industryIds flattens the saved
 * industry list into a sorted string, so the asserts do not depend on the order the app sends the
 * ids in.
 */
package com.veltedor.MyAppUI;

import static com.veltedor.MyAppUI.MoreTabs.*;
import static com.veltedor.MyAppUI.SignInJobsTest.type;
import static com.veltedor.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltedor.MyAppUI.CameraAndImageSelection.CameraOrImagePickerActivity;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.TestHelper;
import com.veltedor.apistandin.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

// More tab: my profile, my industries and my photo
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h914dp")
public class ProfileTest {
    /**
     * JUnit applies this rule around every test; what it sets up comes from TestHelper.api()
     */
    @Rule
    public final TestRule api = TestHelper.api();

    @Test
    public void editMyProfile() throws Exception {
        MainTabBarActivity tabs = more(ANN, ANN_PASSWORD);
        // the screen is entered and left once before the visit that is checked, so the shows()
        // below covers a second opening of the same screen
        tapAndLeave(tabs, "My Profile");
        tap(tabs, "My Profile");
        // the read-only screen lists Ann's personal and professional fields, with her industries
        // joined by a comma
        shows(tabs, "Ann Archer", "RRC-0101", "555-0101", "ann.archer@mail.example", "Physiotherapist", "Riverbank Physio",
                "Education, Health Care", "555-0142", "http://riverbank-physio.example");

        // the same menu item does both jobs: "Edit" makes the fields editable, "Save" sends them,
        // and after a good save its title reads Edit again
        pressEdit(tabs, "Edit");
        type(tabs, R.id.phoneNumberEditText, "555-0199");
        type(tabs, R.id.titleEditText, "Head Physiotherapist");
        type(tabs, R.id.companyEditText, "Riverbank Clinic");
        type(tabs, R.id.companyPhoneEditText, "555-0150");
        type(tabs, R.id.websiteEditText, "http://riverbank-clinic.example");
        pressEdit(tabs, "Save");
        assertEquals("Edit", editItem(tabs).getTitle().toString());

        // the phone number sits at the top level of the user record, and the job fields sit under
        // ProfessionalInfo
        JsonObject ann = ApiServer.user(ANN), professional = ann.getAsJsonObject("ProfessionalInfo");
        assertEquals("555-0199", ann.get("PhoneNumber").getAsString());
        assertEquals("Head Physiotherapist", professional.get("Title").getAsString());
        assertEquals("Riverbank Clinic", professional.get("CompanyName").getAsString());
        assertEquals("555-0150", professional.get("CompanyPhone").getAsString());
        assertEquals("http://riverbank-clinic.example", professional.get("CompanyWebSiteUrl").getAsString());
        // this edit leaves the industries alone, so the saved ids stay Education and Health Care,
        // [3, 5]
        assertEquals("[3, 5]", industryIds());
    }

    @Test
    public void savingFails() throws Exception {
        MainTabBarActivity tabs = more(ANN, ANN_PASSWORD);
        tap(tabs, "My Profile");
        pressEdit(tabs, "Edit");
        type(tabs, R.id.titleEditText, "Head Physiotherapist");
        // the next request gets a 500 whose Message the app is expected to show as the dialog text
        ApiServer.answerNext(500, "{\"Message\":\"The server is being updated.\"}");
        pressEdit(tabs, "Save");
        shows(tabs, "The server is being updated.");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // after OK the screen is back in read mode, and the server still has the old title because
        // the failed request changed nothing
        drain();
        assertEquals("Edit", editItem(tabs).getTitle().toString());
        assertEquals("Physiotherapist", ApiServer.user(ANN).getAsJsonObject("ProfessionalInfo").get("Title").getAsString());
    }

    @Test
    public void aGuestGetsNoEdit() throws Exception {
        MainTabBarActivity tabs = more(GUEST, GUEST_PASSWORD);
        tap(tabs, "My Profile");
        shows(tabs, "Riverside Guest");
        // a guest's profile has no Edit item (editItem gives null), and tapping the photo starts
        // no activity
        assertNull(editItem(tabs));
        tabs.findViewById(R.id.photoLayout).performClick();
        assertNull(shadowOf(tabs).getNextStartedActivity());
    }

    @Test
    public void editMyIndustries() throws Exception {
        MainTabBarActivity tabs = more(ANN, ANN_PASSWORD);
        tap(tabs, "My Profile");
        pressEdit(tabs, "Edit");
        // the industries button opens the list inside the tabs, and drain lets its rows arrive
        // before tick looks for them
        tabs.findViewById(R.id.industriesButton).performClick();
        drain();
        // tick flips a row: Finance (4) goes on and Education (3) goes off, so [3, 5] becomes [4,
        // 5]
        tick(tabs, "Finance");
        tick(tabs, "Education");
        pressEdit(tabs, "Save");
        assertEquals("[4, 5]", industryIds());

        // ticked, then back without saving: the profile's Save keeps the industries saved before
        tabs.findViewById(R.id.industriesButton).performClick();
        drain();
        // Retail is ticked but the list is left with back, so the profile's next Save still sends
        // only [4, 5]
        tick(tabs, "Retail");
        tabs.onBackPressed();
        drain();
        pressEdit(tabs, "Save");
        assertEquals("[4, 5]", industryIds());
        shows(tabs, "Finance, Health Care\n");

        // opened, and left before its industries come
        tabs.findViewById(R.id.industriesButton).performClick();
        // executePendingTransactions puts the list on screen at once, and back is pressed before
        // drain could deliver its industries
        tabs.getSupportFragmentManager().executePendingTransactions();
        tabs.onBackPressed();
        drain();
        // leaving early must not blank or change the industries the profile shows
        shows(tabs, "Finance, Health Care\n");
    }

    @Test
    public void changeMyPhoto() throws Exception {
        // Carla is used because her record has no photo yet, so the initials show first
        MainTabBarActivity tabs = more("carla.cole@mail.example", "Sculler-31");
        tap(tabs, "My Profile");
        assertEquals(View.GONE, tabs.findViewById(R.id.profileImageView).getVisibility()); // no photo yet: her initials
        shows(tabs, "CC\n");

        // tapping the photo starts an intent for the picker, and storage permissions are granted
        // before the picker is launched from it
        tabs.findViewById(R.id.photoLayout).performClick();
        Intent pick = shadowOf(tabs).getNextStartedActivity();
        shadowOf(tabs.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity picker = launch(pick);
        assertTrue(picker instanceof CameraOrImagePickerActivity);
        // the picker's own started intent is the chooser, whose result is faked below
        Intent chooser = shadowOf(picker).getNextStartedActivity();
        // an 80x60 PNG is compressed into memory, and the content resolver then serves those bytes
        // for the content URI
        ByteArrayOutputStream png = new ByteArrayOutputStream(); // the gallery's image
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(picker.getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png.toByteArray()));
        Intent picked = new Intent();
        // the picked image comes back as ClipData on the result intent, not as the intent's data
        picked.setClipData(ClipData.newRawUri("photo", image));
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, picked);
        // the picker finishes once it has the image, and its result code and intent are then
        // passed to the tabs as the platform would pass them
        assertTrue(picker.isFinishing());
        shadowOf(tabs).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        drain();

        // the upload is checked by decoding, with ImageIO, the bytes the server stored at the
        // photo's ThumbnailURL
        JsonObject photo = ApiServer.user("carla.cole@mail.example").getAsJsonObject("Photo");
        assertNotNull(ImageIO.read(new ByteArrayInputStream(ApiServer.blob(photo.get("ThumbnailURL").getAsString())))); // the JPEG the app sent
        View shown = tabs.findViewById(R.id.profileImageView);
        // await waits until the image view becomes visible, since the test thread cannot drain
        // Glide's own threads
        assertTrue(await(() -> shown.getVisibility() == View.VISIBLE)); // Glide loads it on its own threads
        // once the photo shows, the initials are no longer on screen
        assertFalse(screenText(tabs).contains("CC\n"));
    }

    /**
     * sorting makes the result independent of the order the app sent the ids in; ids 5 then 3 give
     * "[3, 5]"
     */
    private static String industryIds() {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement id : ApiServer.user(ANN).getAsJsonObject("ProfessionalInfo").getAsJsonArray("IndustryIds")) ids.add(id.getAsInt());
        Collections.sort(ids);
        return ids.toString();
    }
}
