/*
 * tests of the signed-out paths: cold start from the launcher intent, email and password sign-in,
 * the organisation choice and welcome that finish sign-in, and the hidden API environment selector
 * behind the logo. Each test first sets ApiServer data (version policy, reset or revoked tokens)
 * and LocalCacheManager flags. It then follows the screens with next() and asserts on the dialogs
 * shown, the next started activity and the cached tokens. Dialogs are found by their message text
 * rather than by order, so unrelated dialogs can be open at the same time. Sign-ins count as done
 * only when ApiServer recorded a matching statistics entry.
 */
package com.veltedor.MyAppUI;

import static com.veltedor.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Login.LoggedOutActivity;
import com.veltedor.MyAppUI.Login.LoginActivity;
import com.veltedor.MyAppUI.Login.SignUpActivity;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.Welcome.WelcomeOrganizationActivity;
import com.veltedor.MyAppUI.Welcome.WelcomeSelectActivity;
import com.veltedor.TestHelper;
import com.veltedor.apistandin.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// cold start, sign in, finish sign-in, the hidden API environment selector
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    @Rule
    public final TestRule api = TestHelper.api();

    // the launcher, as the system starts it
    static LoggedOutActivity start() throws Exception {
        // the package manager builds the same intent the home screen would use, so the activity
        // launched is whatever the manifest marks as the launcher
        return launch(AppContext.context.getPackageManager().getLaunchIntentForPackage(AppContext.context.getPackageName()));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // drain runs what the click queued, so a dialog or next activity can be checked straight
        // away
        drain();
    }

    // the showing dialog whose message has the text (the device's Play services notice may show too)
    static Dialog dialog(String text) {
        // looks through every dialog shown so far, skipping closed ones and ones with no standard
        // message view, and returns the first match; when none matches it throws rather than
        // returning null
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && message.getText().toString().contains(text)) return dialog;
        }
        throw new AssertionError("no dialog says " + text);
    }

    static boolean shows(String text) {
        try {
            // dialog never gives null, so the AssertionError is the only way this returns false
            return dialog(text) != null;
        } catch (AssertionError e) {
            return false;
        }
    }

    // presses OK on the dialog that says the text
    static void ok(String text) {
        // the platform and AppCompat AlertDialog are separate classes, so the positive button is
        // taken from whichever one this is; any other Dialog type fails the cast
        Dialog dialog = dialog(text);
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        drain();
    }

    static EditText editText(View view) {
        // depth-first search that returns the first EditText in child order, or null if the tree
        // has none
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static LoginActivity signInScreen(String email, String password) throws Exception {
        // starts from the launcher and taps its login button, so the LoginActivity returned has
        // email and password filled in but is not yet submitted
        LoggedOutActivity start = start();
        click(start, R.id.loginButton);
        LoginActivity login = next(start);
        type(login, R.id.emailEditText, email);
        type(login, R.id.passwordEditText, password);
        return login;
    }

    // the stand-in recorded a sign-in of the user to the organisation
    static boolean loggedIn(int organizationId, String email) {
        // only ActionType 1 entries count, and all three fields must match in the same entry; the
        // first match returns true
        String userId = ApiServer.user(email).get("UserId").getAsString();
        for (JsonElement entry : ApiServer.recorded("Statistics")) {
            if (entry.getAsJsonObject().get("ActionType").getAsInt() == 1 && entry.getAsJsonObject().get("OrganizationId").getAsInt() == organizationId
                    && entry.getAsJsonObject().get("UserId").getAsString().equals(userId)) return true;
        }
        return false;
    }

    @Test
    public void coldStartShowsARecommendedUpdateThenSignsInByItselfAndGoesToTheTabs() throws Exception {
        signIn(ANN, ANN_PASSWORD, CLUB); // an earlier session, remembered
        // with the welcome marked as shown for that organisation, the start goes to the tabs
        // instead of the welcome
        LocalCacheManager.setWelcomeScreenShown("1");
        // RecommendedVersionCode 57 makes the start show the optional update notice before it goes
        // on
        ApiServer.data().getAsJsonObject("VersionPolicy").addProperty("RecommendedVersionCode", 57);
        ApiServer.recorded("Statistics").remove(0); // that session's sign-in

        LoggedOutActivity start = start();
        // the server's overlay colour at 70%
        assertEquals(Color.parseColor("#B50A2342"), ((ColorDrawable) start.findViewById(R.id.frameLayoutLoginBackground).getBackground()).getColor());
        // nothing starts until the notice's OK is pressed
        assertNull(shadowOf(start).peekNextStartedActivity());
        ok("A newer version of MyApp is available, with fixes and improvements.");
        assertTrue(next(start) instanceof MainTabBarActivity);
        assertEquals(CLUB, LocalCacheManager.getOrganizationId());
        assertTrue(loggedIn(CLUB, ANN));
    }

    @Test
    public void coldStartStopsForARequiredUpdateAndAsksToSignInAgainWhenTheRefreshTokenExpired() throws Exception {
        signIn(ANN, ANN_PASSWORD, CLUB);
        // MinimumVersionCode 57 turns the notice into a required update that blocks the start
        ApiServer.data().getAsJsonObject("VersionPolicy").addProperty("MinimumVersionCode", 57);
        LoggedOutActivity start = start();
        dialog("This version of MyApp is no longer supported. Please install the latest version to continue."); // OK quits the app
        assertNull(shadowOf(start).peekNextStartedActivity());

        ApiServer.reset(); // forgets the tokens
        start = start();
        // with the server's tokens gone, the remembered session cannot sign in, and the start asks
        // for a password
        dialog("Oops! It’s been too long - the auto-login validation has expired. Please login again using your email and password.");
        assertNull(shadowOf(start).peekNextStartedActivity());

        // signed in without "remember me", the next start signs in by no one
        LocalCacheManager.setWelcomeScreenShown("1");
        LoginActivity login = signInScreen(ANN, ANN_PASSWORD);
        // the click unchecks remember me before signing in
        click(login, R.id.rememberMeCheckbox);
        click(login, R.id.loginButton);
        assertTrue(next(login) instanceof MainTabBarActivity);
        start = start();
        assertNull(shadowOf(start).peekNextStartedActivity());
        // the refresh token is still cached; the start just does not use it when remember me is
        // off
        assertFalse(LocalCacheManager.getRefreshToken().isEmpty());
    }

    @Test
    public void signInWithEmailAndPasswordGoesOn() throws Exception {
        LoginActivity login = signInScreen(ANN, ANN_PASSWORD);
        click(login, R.id.loginButton);
        WelcomeOrganizationActivity welcome = next(login);
        assertTrue(screenText(welcome).contains("Riverside Rowing Club"));
        assertEquals(ANN, LocalCacheManager.getEmail());
        assertTrue(loggedIn(CLUB, ANN));
    }

    @Test
    public void signInChecksTheAddressShowsTheServersErrorAndOffersSignUpToTheUnregistered() throws Exception {
        LoginActivity login = signInScreen("ann.archer", ANN_PASSWORD);
        click(login, R.id.loginButton);
        // an address without a domain is refused before anything is sent
        ok("ann.archer is not a valid email address.");

        type(login, R.id.emailEditText, ANN);
        type(login, R.id.passwordEditText, "Oarlock-23");
        ((EditText) login.findViewById(R.id.passwordEditText)).onEditorAction(EditorInfo.IME_ACTION_GO); // the keyboard's Go
        // the keyboard action submits just as the button does, and drain lets the server's error
        // arrive
        drain();
        ok("The user name or password is incorrect.");
        assertNull(shadowOf(login).peekNextStartedActivity());
        // a failed sign-in caches no access token
        assertTrue(LocalCacheManager.getAccessToken().isEmpty());

        type(login, R.id.emailEditText, "zoe.zane@mail.example");
        click(login, R.id.loginButton);
        ok("There is no account for zoe.zane@mail.example. Please sign up.");
        // the unregistered address is carried over into the sign-up form
        SignUpActivity signUp = next(login);
        assertEquals("zoe.zane@mail.example", ((EditText) signUp.findViewById(R.id.editTextEmail)).getText().toString());

        // a failed sign-in also checks the version: a required update is shown instead of the error
        ApiServer.data().getAsJsonObject("VersionPolicy").addProperty("MinimumVersionCode", 57);
        // the login activity is still alive behind sign-up, so its button can be pressed again
        // with the new version policy
        click(login, R.id.loginButton);
        dialog("This version of MyApp is no longer supported.");
        assertFalse(shows("There is no account"));
    }

    @Test
    public void finishSignInWithSeveralOrganizationsLetsTheMemberChooseThenWelcomes() throws Exception {
        LoginActivity login = signInScreen(BEN, BEN_PASSWORD);
        click(login, R.id.loginButton);
        WelcomeSelectActivity select = next(login);
        ListView list = select.findViewById(R.id.listView);
        assertTrue(screenText(select).startsWith("Choose the organization to sign in to\nRiverside Rowing Club\nHillside Choir\n"));
        // item 1 is the second row, Hillside Choir
        shadowOf(list).performItemClick(1);
        drain();

        WelcomeOrganizationActivity welcome = next(select);
        assertTrue(screenText(welcome).contains("Hillside Choir rehearses weekly"));
        click(welcome, R.id.continueButton);
        assertTrue(next(welcome) instanceof MainTabBarActivity);
        assertEquals(CHOIR, LocalCacheManager.getOrganizationId());
        assertTrue(loggedIn(CHOIR, BEN));
        // finishing the welcome marks it as shown for that organisation
        assertTrue(LocalCacheManager.getWelcomeScreenShown("2"));
    }

    @Test
    public void finishSignInGoesStraightToTheTabsOnceWelcomedAndSignsOutWithoutAnOrganization() throws Exception {
        LocalCacheManager.setWelcomeScreenShown("1");
        LoginActivity login = signInScreen(ANN, ANN_PASSWORD);
        click(login, R.id.loginButton);
        assertTrue(next(login) instanceof MainTabBarActivity);
        clearCaches(); // signed out

        login = signInScreen(NORA, NORA_PASSWORD);
        click(login, R.id.loginButton);
        ok("Your account is not linked to any organization.");
        assertNull(shadowOf(login).peekNextStartedActivity());
        // signing in to no organisation clears both tokens, so nothing is remembered
        assertTrue(LocalCacheManager.getRefreshToken().isEmpty());
        assertTrue(LocalCacheManager.getAccessToken().isEmpty());
    }

    @Test
    public void finishSignInShowsWhyTheOrganizationsSignInFailedAndGoesNoFurther() throws Exception {
        LoginActivity login = signInScreen(ANN, ANN_PASSWORD); // one organisation
        login.findViewById(R.id.loginButton).performClick();
        // the app's work up to the sign-in's answer, which asks for the organisations; then the session ends
        for (int i = 0; i < 20 && LocalCacheManager.getAccessToken().isEmpty(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        // the loop has run main-looper tasks one at a time, up to 20, until an access token is
        // cached; revoking now makes the following organisations request fail
        ApiServer.revokeTokens();
        drain();
        ok("The refresh token is invalid or has expired. Please sign in again.");
        assertNull(shadowOf(login).peekNextStartedActivity());

        login = signInScreen(BEN, BEN_PASSWORD); // several: the session ends while choosing
        click(login, R.id.loginButton);
        WelcomeSelectActivity select = next(login);
        ApiServer.revokeTokens();
        // revoking before the choice makes the request for the chosen organisation fail
        shadowOf((ListView) select.findViewById(R.id.listView)).performItemClick(1);
        drain();
        ok("The refresh token is invalid or has expired. Please sign in again.");
        assertNull(shadowOf(select).peekNextStartedActivity());
    }

    @Test
    public void fiveQuickTapsOnTheLogoAndTheCodeChooseTheApiEnvironmentAndSignOut() throws Exception {
        signIn(ANN, ANN_PASSWORD, CLUB);
        LocalCacheManager.setRememberMe(false);
        LoggedOutActivity start = start();
        // four quick taps open nothing, and the fifth opens the code prompt
        for (int i = 0; i < 4; i++) click(start, R.id.logoImageView);
        assertFalse(shows("Please enter the security code."));
        click(start, R.id.logoImageView);

        // the dialog's EditText is found by searching its decor view, since the prompt gives it no
        // id here
        editText(dialog("Please enter the security code.").getWindow().getDecorView()).setText("12!80nly");
        ok("Please enter the security code.");
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(screenText(start).contains("Please select the API to use. Current API is - MacDebug"));
        // the list marks position 3, the current MacDebug, and item 2 is Test
        assertEquals(3, choice.getListView().getCheckedItemPosition());
        shadowOf(choice.getListView()).performItemClick(2);
        drain();
        // choosing closes the list, switches the environment and signs out: no refresh token and
        // organisation id 0
        assertFalse(choice.isShowing());
        assertEquals("Test", ApiConstants.Services.getApiEnvironment());
        assertTrue(LocalCacheManager.getRefreshToken().isEmpty());
        assertEquals(0, LocalCacheManager.getOrganizationId());
    }

    @Test
    public void theSelectorWantsFiveTapsWithinThreeSecondsAndTheRightCode() throws Exception {
        LoggedOutActivity start = start();
        for (int i = 0; i < 4; i++) click(start, R.id.logoImageView);
        // after four taps and a wait of over three seconds, the fifth tap falls outside the window
        // and opens nothing
        Thread.sleep(3001); // the app reads the wall clock
        click(start, R.id.logoImageView);
        assertFalse(shows("Please enter the security code."));

        // the tap after the pause counts as the first, so four more make five within the window
        for (int i = 0; i < 4; i++) click(start, R.id.logoImageView);
        // the code differs in letter case, so it is refused, no list shows and the environment
        // stays MacDebug
        editText(dialog("Please enter the security code.").getWindow().getDecorView()).setText("12!80NLY");
        ok("Please enter the security code.");
        assertFalse(screenText(start).contains("Please select the API"));
        assertEquals("MacDebug", ApiConstants.Services.getApiEnvironment());
    }
}
