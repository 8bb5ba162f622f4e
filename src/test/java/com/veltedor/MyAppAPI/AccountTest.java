/*
 * Robolectric tests of start-up, sign-in, sign-up and password reset, run against ApiServer under
 * the TestHelper api rule. Each test reads a callback's outcome through a Got helper right after
 * the call and compares it with the data ApiServer holds. Some tests change that data partway
 * through to get a different answer from the next request.
 */
package com.veltedor.MyAppAPI;

import static com.veltedor.TestHelper.*;
import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.CheckVersionModel;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Services.LoginService;
import com.veltedor.MyAppAPI.Services.OrganizationService;
import com.veltedor.TestHelper;
import com.veltedor.apistandin.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// start-up, sign-in, sign-up and password reset, through LoginManager and the services the screens call
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public final TestRule api = TestHelper.api();

    @Test
    public void startUpGetsTheThemeAndChecksTheVersion() {
        GotTheme theme = new GotTheme();
        OrganizationService.getTenantTheme(theme);
        assertEquals("#0A2342", theme.value().colors.get("navbar"));
        // The theme's colors come back as a map keyed by name, here with 14 entries.
        assertEquals(14, theme.value().colors.size());

        GotVersion current = new GotVersion();
        LoginService.checkVersion(current); // the manifest's versionCode, 56
        // With no policy value above the build's version code, neither flag is set and the message
        // is empty.
        assertFalse(current.value().isUpdateRequired || current.value().isUpdateRecommended);
        assertEquals("", current.value().message);

        JsonObject policy = ApiServer.data().getAsJsonObject("VersionPolicy");
        // Changing ApiServer's data changes the next answer: 57 is one above this build's 56, so
        // an update is recommended but not yet required.
        policy.addProperty("RecommendedVersionCode", 57);
        GotVersion recommended = new GotVersion();
        LoginService.checkVersion(recommended);
        assertTrue(recommended.value().isUpdateRecommended);
        assertEquals(policy.get("RecommendedMessage").getAsString(), recommended.value().message);

        // Once the minimum is also 57, the answer reports the update as required, clears
        // recommended and carries the required message instead.
        policy.addProperty("MinimumVersionCode", 57);
        GotVersion required = new GotVersion();
        LoginService.checkVersion(required);
        CheckVersionModel version = required.value();
        assertTrue(version.isUpdateRequired && !version.isUpdateRecommended);
        assertEquals(policy.get("RequiredMessage").getAsString(), version.message);
    }

    @Test
    public void signInThenTakeATokenForTheOrganization() {
        Got<Member> login = new Got<>();
        // Signing in with organization 0 chooses no organization; the cache then stores 0 as the
        // organization id along with a non-empty token pair.
        LoginManager.login(ANN, ANN_PASSWORD, 0, login);
        Member member = login.value();
        assertEquals("Ann", member.firstName);
        assertEquals(ANN, member.emailAddress);
        assertEquals(ApiServer.user(ANN).get("UserId").getAsString(), member.userId);
        assertEquals(0, LocalCacheManager.getOrganizationId());
        String firstToken = LocalCacheManager.getAccessToken(), firstRefresh = LocalCacheManager.getRefreshToken();
        assertFalse(firstToken.isEmpty() || firstRefresh.isEmpty());

        Got<Member> tenant = new Got<>();
        // Logging in to an organization with the refresh token replaces both tokens and records
        // that organization in the cache.
        LoginManager.loginWithRefreshToken(CLUB, tenant);
        assertEquals(ANN, tenant.value().emailAddress);
        assertEquals(CLUB, LocalCacheManager.getOrganizationId());
        assertNotEquals(firstToken, LocalCacheManager.getAccessToken());
        assertNotEquals(firstRefresh, LocalCacheManager.getRefreshToken());

        // a member of two organisations has both to choose from, and can switch
        signIn(BEN, BEN_PASSWORD, 0);
        // The second test user belongs to two organizations, so both are listed. After switching
        // to the other one, the signed-in member's info names that organization.
        GotOrganizations organizations = new GotOrganizations();
        OrganizationManager.getOrganizations(organizations);
        assertEquals(2, organizations.list().size());
        Got<Member> choir = new Got<>();
        LoginManager.loginWithRefreshToken(CHOIR, choir);
        assertEquals("Ben", choir.value().firstName);
        Got<Member> me = new Got<>();
        MembersManager.getMember(null, me);
        assertEquals("Hillside Choir", me.value().memberInfo.organizationName);
    }

    @Test
    public void signInErrorsReachTheCallback() {
        Got<Member> wrongPassword = new Got<>();
        LoginManager.login(ANN, "Oarlock-23", 0, wrongPassword);
        // A wrong password is refused with the invalid_grant code and the server's message, and no
        // access token is kept.
        assertEquals("invalid_grant", wrongPassword.error().errorCode);
        assertEquals("The user name or password is incorrect.", wrongPassword.error.errorMessage);
        assertTrue(LocalCacheManager.getAccessToken().isEmpty());

        Got<Member> unknown = new Got<>();
        LoginManager.login("zoe.zed@mail.example", "Anything-1", 0, unknown);
        assertEquals("invalid_not_registered", unknown.error().errorCode); // the app then offers to sign up

        // The third user has an account but no organizations: sign-in succeeds, the list is empty,
        // and logging in to an organization returns no member and a message naming its id.
        assertNotNull(signIn(NORA, NORA_PASSWORD, 0));
        GotOrganizations none = new GotOrganizations();
        OrganizationManager.getOrganizations(none);
        assertTrue(none.list().isEmpty());
        Got<Member> notAMember = new Got<>();
        LoginManager.loginWithRefreshToken(CLUB, notAMember);
        assertNull(notAMember.value());
        assertEquals("You are not a member of organization 1.", notAMember.error.errorMessage);
    }

    @Test
    public void registerThenSignIn() {
        GotJson taken = new GotJson();
        // Sign-up rejects an e-mail that is already in use and a password under 6 characters, each
        // with the server's message.
        LoginManager.registerUser(ANN, "Secret-1", taken);
        assertEquals("Email '" + ANN + "' is already taken.", taken.error().errorMessage);
        GotJson weak = new GotJson();
        LoginManager.registerUser("zoe.zed@mail.example", "abc", weak);
        assertEquals("The Password must be at least 6 characters long.", weak.error().errorMessage);

        GotJson registered = new GotJson();
        // A successful sign-up gives no error, and the new account can sign in straight away.
        LoginManager.registerUser("zoe.zed@mail.example", "Secret-1", registered);
        assertNull(registered.error());
        assertEquals("zoe.zed@mail.example", signIn("zoe.zed@mail.example", "Secret-1", 0).emailAddress);
    }

    @Test
    public void registerWithTheOrganizationsAuthorizationCode() {
        Got<Boolean> allows = new Got<>();
        // The organization allows sign-up with an authorization code. A wrong code is refused, and
        // the right one creates the account and adds it to the organization.
        OrganizationService.allowsAuthorizationCode(allows);
        assertTrue(allows.value());

        GotJson wrongCode = new GotJson();
        LoginManager.registerAndAddUser("zoe.zed@mail.example", "Zoe", "Zed", "555-0190", "Secret-1", "OARS-1899", wrongCode);
        assertEquals("The authorization code is not valid.", wrongCode.error().errorMessage);

        GotJson added = new GotJson();
        LoginManager.registerAndAddUser("zoe.zed@mail.example", "Zoe", "Zed", "555-0190", "Secret-1", "OARS-1898", added);
        assertNull(added.error());
        // Signing in directly to that organization shows the phone number given at sign-up and the
        // organization's name in the member info, and ApiServer now lists the membership.
        assertEquals("Zoe", signIn("zoe.zed@mail.example", "Secret-1", CLUB).firstName);
        Got<Member> me = new Got<>();
        MembersManager.getMember(null, me);
        assertEquals("555-0190", me.value().phoneNumber);
        assertEquals("Riverside Rowing Club", me.value().memberInfo.organizationName);
        assertNotNull(ApiServer.member("zoe.zed@mail.example", CLUB));
    }

    @Test
    public void forgotPassword() {
        GotJson known = new GotJson();
        // A reset for a known account is recorded with its e-mail. A reset for an unknown address
        // is refused and records nothing, so the count stays at 1.
        LoginManager.forgotPassword(BEN, known);
        assertNull(known.error());
        assertEquals(BEN, ApiServer.recorded("PasswordResets").get(0).getAsJsonObject().get("Email").getAsString());

        GotJson unknown = new GotJson();
        LoginManager.forgotPassword("zoe.zed@mail.example", unknown);
        assertEquals("There is no account for zoe.zed@mail.example.", unknown.error().errorMessage);
        assertEquals(1, ApiServer.recorded("PasswordResets").size());
    }
}
