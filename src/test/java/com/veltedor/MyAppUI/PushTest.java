/*
 * tests of push handling: Firebase message and token-refresh intents delivered to the services the
 * manifest declares, a c2dm broadcast handled after sign-in, and the screen opened by a
 * notification's click action. deliver resolves and runs the matching service as the platform
 * would. tokens filters the registrations ApiServer recorded by user, and posted fetches the
 * notification under the handler's fixed id. Most tests open the tabs first, because signing in is
 * what registers the token and sets up the broadcast handler.
 */
package com.veltedor.MyAppUI;

import static com.veltedor.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Login.LoggedOutActivity;
import com.veltedor.MyAppUI.Login.LoginActivity;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.News.NotificationsFragment;
import com.veltedor.MyAppUI.PushNotifications.MyAppNotificationsHandler;
import com.veltedor.TestHelper;
import com.veltedor.apistandin.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

// push notifications: Firebase messages and token refreshes, the Azure handler, opening the app from a notification
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public final TestRule api = TestHelper.api();

    // starts the app's service for the intent as the platform does: the one the manifest declares for its action
    @SuppressWarnings("unchecked")
    static void deliver(Intent intent) throws Exception {
        // setPackage limits resolution to the app itself, so resolveService finds the app's own
        // service declared for the intent's action
        intent.setPackage(AppContext.context.getPackageName());
        ResolveInfo service = AppContext.context.getPackageManager().resolveService(intent, 0);
        // the service class named in the manifest is loaded by reflection, hence the unchecked
        // cast; create then startCommand (flags 0, startId 1) runs it the way a platform start
        // does
        Robolectric.buildService((Class<? extends Service>) Class.forName(service.serviceInfo.name), intent).create().startCommand(0, 1);
        // drain lets any work the service posted finish before the caller asserts
        drain();
    }

    // the push tokens the stand-in holds for the user
    static List<String> tokens(String email) {
        List<String> tokens = new ArrayList<>();
        // UserId values are compared as JSON elements, and a user with no recorded registration
        // gives an empty list
        for (JsonElement registration : ApiServer.recorded("PushRegistrations"))
            if (registration.getAsJsonObject().get("UserId").equals(ApiServer.user(email).get("UserId"))) tokens.add(registration.getAsJsonObject().get("Token").getAsString());
        return tokens;
    }

    static Notification posted() {
        // gives null when nothing was posted under MyAppNotificationsHandler.NOTIFICATION_ID
        return shadowOf((NotificationManager) AppContext.context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(MyAppNotificationsHandler.NOTIFICATION_ID);
    }

    @Test
    public void aFirebaseMessageOnTheTabsShowsInADialog() throws Exception {
        MainTabBarActivity tabs = openTabs(ANN, ANN_PASSWORD, CLUB);
        // the dialog already showing after sign-in is kept, so the next assert can prove that a
        // delivery without a message extra opens no new dialog
        AlertDialog signingIn = ShadowAlertDialog.getLatestAlertDialog();
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("title", "no message"));
        assertSame(signingIn, ShadowAlertDialog.getLatestAlertDialog());

        // with a message extra, a dialog titled MyApp shows the text over the tabs
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", "Boats back on the racks by 6pm."));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("MyApp", shadowOf(dialog).getTitle().toString());
        assertTrue(screenText(tabs).contains("MyApp\nBoats back on the racks by 6pm.\n"));
    }

    @Test
    public void signingInAndATokenRefreshRegisterTheTokenButNotForAGuest() throws Exception {
        openTabs(ANN, ANN_PASSWORD, CLUB);
        // signing in registered exactly one token for Ann: the current Firebase token
        assertEquals(List.of(FirebaseInstanceId.getInstance().getToken()), tokens(ANN));
        // after the instance id is deleted, the refresh event's registration must carry whatever
        // getToken now returns, for Ann's UserId and the club's id
        FirebaseInstanceId.getInstance().deleteInstanceId();
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        JsonArray registrations = ApiServer.recorded("PushRegistrations");
        JsonObject latest = registrations.get(registrations.size() - 1).getAsJsonObject();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), latest.get("Token").getAsString());
        assertEquals(ApiServer.user(ANN).get("UserId"), latest.get("UserId"));
        assertEquals(CLUB, latest.get("OrganizationId").getAsInt());

        // a guest gets no registration, either from signing in or from a later refresh
        openTabs(GUEST, GUEST_PASSWORD, CLUB);
        assertEquals(List.of(), tokens(GUEST));
        FirebaseInstanceId.getInstance().deleteInstanceId();
        deliver(new Intent("com.google.firebase.INSTANCE_ID_EVENT"));
        assertEquals(List.of(), tokens(GUEST));
    }

    @Test
    public void anAzureMessageAfterSignInPostsANotificationThatOpensSignIn() throws Exception {
        // a c2dm RECEIVE broadcast whose category is the app's package, with the text in its
        // message extra
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(AppContext.context.getPackageName())
                .putExtra("message", "Regatta moved to Sunday.");
        AppContext.context.sendBroadcast(message);
        drain();
        // the same broadcast is sent again after sign-in, and this time it must post a
        // notification
        assertNull(posted()); // no handler before the first sign-in

        openTabs(ANN, ANN_PASSWORD, CLUB);
        AppContext.context.sendBroadcast(message);
        drain();
        Notification notification = posted();
        assertEquals("MyApp", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Regatta moved to Sunday.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // firing the content intent starts LoginActivity, which must launch with its login button
        notification.contentIntent.send();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), tapped.getComponent().getClassName());
        assertNotNull(launch(tapped).findViewById(R.id.loginButton));
    }

    @Test
    public void openingTheAppFromANotificationSignsInAutomaticallyAndListsTheNotifications() throws Exception {
        openTabs(ANN, ANN_PASSWORD, CLUB); // remembered
        // the click action, resolved in the app's own package, must reach the signed-out start
        // screen
        Intent click = new Intent("push_notification_click_action").setPackage(AppContext.context.getPackageName());
        ResolveInfo start = AppContext.context.getPackageManager().resolveActivity(click, 0);
        assertEquals(LoggedOutActivity.class.getName(), start.activityInfo.name);

        // launched with that explicit class, the start screen signs Ann in from the remembered
        // session and hands on to the tabs, which open NotificationsFragment listing both
        // notifications
        MainTabBarActivity tabs = next(launch(click.setClassName(AppContext.context, start.activityInfo.name)));
        assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.news_fragment_container) instanceof NotificationsFragment);
        String screen = screenText(tabs);
        assertTrue(screen, screen.contains("Red flag: no junior outings today.\n") && screen.contains("The boathouse is closed on Monday for repairs.\n"));

        tabs.onBackPressed(); // a later resume and refresh leave the list closed
        drain();
        // the instrumentation pauses and resumes the tabs, which is what the app sees when it goes
        // to the background and comes back
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(tabs);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(tabs);
        assertFalse(tabs.getSupportFragmentManager().findFragmentById(R.id.news_fragment_container) instanceof NotificationsFragment);
        // a pull-to-refresh after that must not open the list again either
        pullToRefresh((android.view.ViewGroup) tabs.findViewById(R.id.swipeRefreshLayout));
        assertFalse(tabs.getSupportFragmentManager().findFragmentById(R.id.news_fragment_container) instanceof NotificationsFragment);
    }
}
