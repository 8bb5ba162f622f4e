package com.veltedor.MyAppUI;

import static com.veltedor.MyAppUI.SignInJobsTest.*;
import static com.veltedor.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Login.ForgotPasswordActivity;
import com.veltedor.MyAppUI.Login.LoggedOutActivity;
import com.veltedor.MyAppUI.Login.LoginActivity;
import com.veltedor.MyAppUI.Login.SignUpActivity;
import com.veltedor.TestHelper;
import com.veltedor.apistandin.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// sign up, ask for a guest login, forgot password, privacy policy and terms from the sign-up screen
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {
    @Rule
    public final TestRule api = TestHelper.api();

    /**
     * An address with no account in the seed data. The failed sign-up asserts that no user exists
     * for it, and the forgot-password test expects "There is no account" for it.
     */
    private static final String ZOE = "zoe.zane@mail.example";

    /**
     * `next` launches whatever the start screen started last. The `SignUpActivity` return type
     * casts it, so if the tap opened a different screen the test fails here with a
     * `ClassCastException`.
     */
    private static SignUpActivity signUpScreen() throws Exception {
        LoggedOutActivity start = start();
        click(start, R.id.signUpButton);
        return next(start);
    }

    // code, first name, last name, e-mail, password, confirmation
    private static void fill(Activity signUp, String... values) {
        // The ids are in the same order as the values. Callers must pass all six values, or the
        // loop runs past the end of `values`.
        int[] ids = {R.id.registrationCodeEditText, R.id.firstNameEditText, R.id.lastNameEditText, R.id.editTextEmail,
                R.id.editTextPassword, R.id.editTextConfirmPassword};
        for (int i = 0; i < ids.length; i++) type(signUp, ids[i], values[i]);
    }

    // the page a WebFragment shows in the activity's more_frame_placeholder
    static String page(Activity activity) throws Exception {
        // Finds the `WebView` inside the fragment container and reads the last URL Robolectric
        // recorded it loading.
        WebView web = activity.findViewById(R.id.more_frame_placeholder).findViewById(R.id.webViewContent);
        String url = shadowOf(web).getLastLoadedUrl();
        AppContext.context.getAssets().open(url.substring("file:///android_asset/".length())).close();
        return url;
    }

    @Test
    public void signUpWithTheOrganizationsCodeMakesAMemberAndOpensSignIn() throws Exception {
        SignUpActivity signUp = signUpScreen();
        assertTrue(screenText(signUp).contains("Membership in MyApp is by invitation only. Please enter your registration code."));
        assertTrue(signUp.findViewById(R.id.lastNameEditText).isShown());
        fill(signUp, "OARS-1898", "Zoe", "Zane", ZOE, "Feather-8", "Feather-8");
        click(signUp, R.id.buttonSignUp);
        ok("A confirmation email has been sent to " + ZOE + ".");
        // Once the confirmation is acknowledged, the app moves on to sign-in.
        assertTrue(next(signUp) instanceof LoginActivity);
        // Both the account and the club membership must exist, which shows the registration
        // carried the code.
        assertEquals("Zane", ApiServer.user(ZOE).get("LastName").getAsString());
        assertNotNull(ApiServer.member(ZOE, CLUB));
    }

    @Test
    public void signUpChecksEachFieldInTurnAndShowsTheServersError() throws Exception {
        SignUpActivity signUp = signUpScreen();
        // Each `fill` fixes the previous fault and brings in the next one. This proves the checks
        // run in this order: code, names, e-mail, matching passwords, then empty password.
        fill(signUp, "", "Zoe", "Zane", ZOE, "Feather-8", "Feather-8");
        click(signUp, R.id.buttonSignUp);
        ok("Please enter a valid registration code.");
        fill(signUp, "OARS-1899", "Zoe", "", ZOE, "Feather-8", "Feather-8");
        click(signUp, R.id.buttonSignUp);
        ok("Please enter your first and last name.");
        fill(signUp, "OARS-1899", "Zoe", "Zane", "zoe.zane", "Feather-8", "Feather-8");
        click(signUp, R.id.buttonSignUp);
        ok("zoe.zane is not a valid email address.");
        fill(signUp, "OARS-1899", "Zoe", "Zane", ZOE, "Feather-8", "Feather-9");
        click(signUp, R.id.buttonSignUp);
        ok("The passwords do not match.");
        fill(signUp, "OARS-1899", "Zoe", "Zane", ZOE, "", "");
        click(signUp, R.id.buttonSignUp);
        ok("Please enter a password.");
        fill(signUp, "OARS-1899", "Zoe", "Zane", ZOE, "Feather-8", "Feather-8");
        click(signUp, R.id.buttonSignUp);
        ok("The authorization code is not valid.");
        assertNull(shadowOf(signUp).peekNextStartedActivity());
        assertNull(ApiServer.user(ZOE));
    }

    @Test
    public void signUpWithoutACodeWhereTheOrganizationAsksForNoneMakesOnlyAUser() throws Exception {
        ApiServer.data().getAsJsonArray("Organizations").get(0).getAsJsonObject().addProperty("AllowsAuthorizationCode", false);
        SignUpActivity signUp = signUpScreen();
        assertFalse(signUp.findViewById(R.id.registrationCodeEditText).isShown());
        assertFalse(signUp.findViewById(R.id.firstNameEditText).isShown()); // names go only with a code
        assertTrue(screenText(signUp).contains("You must be a member of the organization to sign up."));
        // The code and name fields are hidden, so they stay empty. Only the e-mail and passwords
        // are sent.
        fill(signUp, "", "", "", ZOE, "Feather-8", "Feather-8");
        click(signUp, R.id.buttonSignUp);
        ok("A confirmation email has been sent to " + ZOE + ".");
        assertTrue(next(signUp) instanceof LoginActivity);
        assertNotNull(ApiServer.user(ZOE));
        // Without a code the account is made, but no club membership is.
        assertNull(ApiServer.member(ZOE, CLUB));
    }

    @Test
    public void askingForAGuestLoginWritesToTheGuestAddress() throws Exception {
        SignUpActivity signUp = signUpScreen();
        assertTrue(screenText(signUp).contains("Contact MyApp"));
        click(signUp, R.id.requestGuestLoginButton);
        // The app wraps the e-mail in a chooser. The actual send intent travels in the chooser's
        // `EXTRA_INTENT`.
        Intent chooser = shadowOf(signUp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // `message/rfc822` limits the chooser to e-mail apps.
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"guests@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Request app login", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void forgotPasswordChecksTheAddressAndSendsTheReset() throws Exception {
        LoginActivity login = signInScreen("", "");
        click(login, R.id.buttonForgotPassword);
        ForgotPasswordActivity forgot = next(login);
        // An address without a domain is rejected by the screen before any request is sent.
        type(forgot, R.id.editTextEmail, "ann.archer");
        click(forgot, R.id.sendButton);
        ok("ann.archer is not a valid email address.");
        type(forgot, R.id.editTextEmail, ZOE);
        click(forgot, R.id.sendButton);
        ok("There is no account for " + ZOE + ".");
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.editTextEmail, ANN);
        click(forgot, R.id.sendButton);
        // `ANN` is a seeded user, so the reset goes through and the screen finishes.
        ok("Instructions to reset your password have been sent to " + ANN + ".");
        assertTrue(forgot.isFinishing());
        assertEquals(ANN, ApiServer.recorded("PasswordResets").get(0).getAsJsonObject().get("Email").getAsString());
    }

    @Test
    public void thePrivacyPolicyAndTermsOpenOverTheSignUpForm() throws Exception {
        SignUpActivity signUp = signUpScreen();
        click(signUp, R.id.buttonPrivacyPolicy);
        assertEquals("file:///android_asset/PrivacyPolicy.html", page(signUp));
        // Back closes the privacy page. `drain` runs the main looper so the back press has taken
        // effect before the next tap.
        signUp.onBackPressed();
        drain();
        click(signUp, R.id.buttonTermsOfService);
        // The terms open in the same placeholder that held the privacy page.
        assertEquals("file:///android_asset/TermsOfService.html", page(signUp));
    }
}
