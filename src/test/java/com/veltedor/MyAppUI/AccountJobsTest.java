/*
 * Checks the More tab of the signed-in tab bar under Robolectric: switching organisation, signing
 * out, and opening the bundled FAQ, privacy policy and terms pages. Each test signs in with
 * helpers shared with the sign-in and sign-up tests. It then moves from screen to screen by
 * passing to next() the activity that started the following one. After each step it checks the
 * organisation id and tokens that LocalCacheManager holds.
 */
package com.veltedor.MyAppUI;

import static com.veltedor.MyAppUI.SignInJobsTest.*;
import static com.veltedor.MyAppUI.SignUpJobsTest.page;
import static com.veltedor.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppUI.Login.LoggedOutActivity;
import com.veltedor.MyAppUI.Login.LoginActivity;
import com.veltedor.MyAppUI.MainTabBar.MainTabBarActivity;
import com.veltedor.MyAppUI.Welcome.WelcomeSelectActivity;
import com.veltedor.TestHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// switch organisation and sign out from the More tab; the FAQ, privacy policy and terms there
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Each test class here declares the same rule, built by TestHelper.api(), around every test.
     */
    @Rule
    public final TestRule api = TestHelper.api();

    /**
     * Returns the same activity it was given, so the call can wrap the result of openTabs or
     * choose in one expression.
     */
    private static MainTabBarActivity moreTab(MainTabBarActivity tabs) {
        click(tabs, R.id.navigation_more);
        return tabs;
    }

    // BEN signs in and picks the organisation at the given row
    private static MainTabBarActivity choose(WelcomeSelectActivity select, int row) throws Exception {
        // The shadow clicks the list row by index. drain() then runs the pending work so the
        // choice has taken effect before next() takes the screen it started.
        shadowOf((ListView) select.findViewById(R.id.listView)).performItemClick(row);
        drain();
        return next(select);
    }

    @Test
    public void switchOrganizationFromTheMoreTab() throws Exception {
        LocalCacheManager.setWelcomeScreenShown("1");
        LocalCacheManager.setWelcomeScreenShown("2");
        LoginActivity login = signInScreen(BEN, BEN_PASSWORD);
        click(login, R.id.loginButton);
        // BEN's login leads to the organisation picker, and row 0 is the club, as the assertion
        // below confirms.
        MainTabBarActivity tabs = moreTab(choose(next(login), 0));
        assertEquals(CLUB, LocalCacheManager.getOrganizationId());

        // The button is VISIBLE for BEN, who has two organisations, while the sign-out test sees
        // it GONE for ANN.
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.switchAccountButton).getVisibility());
        click(tabs, R.id.switchAccountButton);
        // peekNextStartedActivity leaves the intent queued so next(tabs) can still open it. The
        // CLEAR_TASK bit means the tab bar's task is dropped rather than kept under the picker.
        Intent intent = shadowOf(tabs).peekNextStartedActivity();
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        WelcomeSelectActivity select = next(tabs);
        // The picker lists the club first and the choir second, so row 1 below selects CHOIR.
        assertTrue(screenText(select).startsWith("Choose the organization to sign in to\nRiverside Rowing Club\nHillside Choir\n"));
        choose(select, 1);
        assertEquals(CHOIR, LocalCacheManager.getOrganizationId());
        assertTrue(loggedIn(CHOIR, BEN));
    }

    @Test
    public void signOutFromTheMoreTabGoesBackToTheLaunchScreenWithoutTokens() throws Exception {
        MainTabBarActivity tabs = moreTab(openTabs(ANN, ANN_PASSWORD, CLUB));
        assertEquals(View.GONE, tabs.findViewById(R.id.switchAccountButton).getVisibility()); // one organisation
        click(tabs, R.id.logoutButton);
        // As with the switch, sign-out starts its screen in a cleared task, so back cannot return
        // to the tabs.
        Intent intent = shadowOf(tabs).peekNextStartedActivity();
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        LoggedOutActivity start = next(tabs);
        assertTrue(screenText(start).contains("Log In with Email"));
        assertNull(shadowOf(start).peekNextStartedActivity()); // no auto-login
        // Sign-out leaves both tokens as empty strings, not null, and the organisation id as 0.
        assertEquals("", LocalCacheManager.getAccessToken());
        assertEquals("", LocalCacheManager.getRefreshToken());
        assertEquals(0, LocalCacheManager.getOrganizationId());
        click(start, R.id.loginButton);
        assertEquals(ANN, ((EditText) next(start).findViewById(R.id.emailEditText)).getText().toString()); // kept for the next sign-in
    }

    @Test
    public void theFaqPrivacyPolicyAndTermsOpenFromTheMoreTab() throws Exception {
        MainTabBarActivity tabs = moreTab(openTabs(ANN, ANN_PASSWORD, CLUB));
        // page(), shared with the sign-up test, gives the asset address the tab bar shows for each
        // page.
        click(tabs, R.id.faqButton);
        assertEquals("file:///android_asset/FAQ.html", page(tabs));
        // Back closes the page, and drain() settles the screen before the next button is looked up
        // on the More tab.
        tabs.onBackPressed();
        drain();
        click(tabs, R.id.privacyPolicyButton);
        assertEquals("file:///android_asset/PrivacyPolicy.html", page(tabs));
        tabs.onBackPressed();
        drain();
        click(tabs, R.id.termsOfServiceButton);
        assertEquals("file:///android_asset/TermsOfService.html", page(tabs));
    }
}
