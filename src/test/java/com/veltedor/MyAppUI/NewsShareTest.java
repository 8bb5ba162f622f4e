/*
 * Robolectric tests of sharing from the news list: a news item, a tweet and an Instagram post.
 * Each test registers fake apps that take ACTION_SEND, then either grants the storage permissions
 * or leaves them out, signs in and taps a share button. It then picks an app in the share dialog
 * and checks the intent that was started and the last statistic recorded. A @Before step fixes the
 * share chooser's static mail package before each test.
 */
package com.veltedor.MyAppUI;

import static com.veltedor.MyAppUI.NewsTest.*;
import static com.veltedor.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.TestHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

// sharing a news item, a tweet and an Instagram post
@RunWith(RobolectricTestRunner.class)
public class NewsShareTest {
    /**
     * Resolved against the working directory; the test looks for a shared picture under this
     * folder.
     */
    private static final Path SDCARD = Paths.get("target/sdcard").toAbsolutePath();
    /**
     * Granted together and expected together in the single permission request.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Rule
    public final TestRule api = TestHelper.api();

    // as on a phone: no Gmail found yet (the share chooser keeps that for the process)
    @Before
    public void phone() throws Exception {
        // The nested class's static field is set through reflection, which needs setAccessible for
        // a field that is not public. set(null, ...) is used because the field is static.
        Field mail = Class.forName("com.veltedor.MyAppAPI.Managers.ShareManager.ShareChooser$SharePackage").getDeclaredField("EMAIL_PACKAGE");
        mail.setAccessible(true);
        // Setting it before every test keeps one test's value from carrying over to the next in
        // the same process.
        mail.set(null, "com.android.email");
    }

    // an app that takes ACTION_SEND of text and pictures
    static void install(String... packages) throws Exception {
        for (String app : packages) {
            // Each fake app has one activity, named by its package plus ".ShareActivity".
            ComponentName activity = new ComponentName(app, app + ".ShareActivity");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
            filter.addDataType("image/*");
            // The default category is included because implicit activity intents are resolved only
            // against filters that have it.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // The activity is added before its filter so that the filter has a known activity to
            // attach to.
            shadowOf(AppContext.context.getPackageManager()).addActivityIfNotPresent(activity);
            shadowOf(AppContext.context.getPackageManager()).addIntentFilterForActivity(activity, filter);
        }
    }

    static List<CharSequence> choices() {
        // The items of the share dialog currently on top, in the order shown.
        return Arrays.asList(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems());
    }

    static void pick(String choice) {
        // indexOf gives -1 for a name that is not offered.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(choices().indexOf(choice));
        drain();
    }

    static void assertShared(int contentType, String sharedTo) {
        // The last statistic recorded; its Id holds the content type, and CustomData.SharedTo
        // holds the chosen target as a string.
        JsonObject statistic = lastStatistic();
        assertEquals(4, statistic.get("ActionType").getAsInt()); // ContentShared
        assertEquals(contentType, statistic.get("Id").getAsInt());
        assertEquals(sharedTo, statistic.getAsJsonObject("CustomData").get("SharedTo").getAsString());
    }

    @Test
    public void aNewsItemGoesByMailWithTheOrganisationsNameAndItsPictureThroughTheShareFileProvider() throws Exception {
        install("com.android.mms", "com.android.email", "com.twitter.android");
        // Granting storage first means picking a target shares at once, with no permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainTabBarActivity tabs = openTabs(ANN, ANN_PASSWORD, CLUB);
        open(tabs, 1);
        tabs.findViewById(R.id.newsShareButton).performClick();
        drain();
        assertTrue(screenText(tabs).contains("Share to..."));
        // The three installed apps make the three choices.
        assertEquals(Arrays.asList("Message", "Email", "Twitter"), choices()); // no Photos: not a photo

        pick("Email");
        Intent mail = awaitStarted(tabs);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction()); // the stock mail app, by a mailto: link
        assertEquals("mailto:", mail.getDataString());
        assertEquals("I thought you might be interested in this!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("this bit of news from Riverside Rowing Club.") && text.contains("Boathouse roof repairs finished"));
        Uri picture = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture URI comes from the app's share file provider, named by this authority.
        assertEquals("com.veltedor.MyAppUI.com.veltedor.MyAppAPI.Managers.ShareManager", picture.getAuthority());
        // The part of the path after "/external/" names a file under SDCARD; a length over zero
        // shows the picture was written, so /external/a.jpg would be checked as
        // target/sdcard/a.jpg.
        assertTrue(SDCARD.resolve(picture.getPath().substring("/external/".length())).toFile().length() > 0);
        assertShared(1, "1"); // News, to Email
    }

    @Test
    public void aTweetGoesToTwitterWithTheOrganisationsHashtagAndAnInstagramPostByMessage() throws Exception {
        install("com.android.mms", "com.android.email", "com.twitter.android");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainTabBarActivity tabs = openTabs(ANN, ANN_PASSWORD, CLUB);
        row(tabs, 4).findViewById(R.id.twitterShareButton).performClick();
        drain();
        pick("Twitter");
        Intent tweet = awaitStarted(tabs);
        // The tweet names the package explicitly, unlike the message below, whose null package
        // leaves the choice of app to the system.
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("#RiversideRowingClub Three wins for the club today. via @exampleapps", tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertShared(5, "4"); // Twitter, to Twitter

        row(tabs, 7).findViewById(R.id.instagramShareButton).performClick();
        drain();
        pick("Message");
        Intent message = awaitStarted(tabs);
        assertEquals(Intent.ACTION_SEND, message.getAction());
        assertNull(message.getPackage());
        assertTrue(message.getStringExtra(Intent.EXTRA_TEXT).contains("Our masters crew out at dusk."));
        assertShared(6, "2"); // Instagram, by Message
    }

    @Test
    public void anOrganisationWithNoNameIsSharedUnderTheAppsName() throws Exception {
        // With an empty name the shared text falls back to the app's name.
        club().addProperty("Name", "");
        install("com.android.mms", "com.android.email");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MainTabBarActivity tabs = openTabs(ANN, ANN_PASSWORD, CLUB);
        open(tabs, 1);
        tabs.findViewById(R.id.newsShareButton).performClick();
        drain();
        pick("Message");
        String text = awaitStarted(tabs).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text ends its lines with "\r\n".
        assertTrue(text, text.startsWith("Remind me to tell you about this bit of news from MyApp.\r\n"));
    }

    @Test
    public void theChoicesAreTheDevicesAppsAndAMessageWithAPictureWaitsForStoragePermission() throws Exception {
        // No permission is granted here, so sharing a picture must wait for the request.
        install("com.android.mms", "com.android.email");
        MainTabBarActivity tabs = openTabs(ANN, ANN_PASSWORD, CLUB);
        open(tabs, 1);
        tabs.findViewById(R.id.newsShareButton).performClick();
        drain();
        assertEquals(Arrays.asList("Message", "Email"), choices());
        pick("Message");
        ShadowActivity.PermissionsRequest request = shadowOf(tabs).getLastRequestedPermission();
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
        // Requesting permission starts the system's screen, which is cleared so that only a later
        // share would show up.
        shadowOf(tabs).clearNextStartedActivities(); // the system's permission screen
        drain();
        // Nothing starts while the permission is still pending.
        assertNull(shadowOf(tabs).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The grant is delivered as the system would after the user allows both permissions; only
        // then is the message with the picture started.
        tabs.onRequestPermissionsResult(request.requestCode, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent message = awaitStarted(tabs);
        assertEquals("image/*", message.getType());
        assertNotNull(message.getParcelableExtra(Intent.EXTRA_STREAM));
        // The exact text pins the opening line with the organisation's name, then the headline,
        // each line ending in "\r\n".
        assertEquals("Remind me to tell you about this bit of news from Riverside Rowing Club.\r\nBoathouse roof repairs finished\r\n",
                message.getStringExtra(Intent.EXTRA_TEXT));
    }
}
