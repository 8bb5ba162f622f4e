/*
 * Tests of how the managers handle failed requests against ApiServer: an expired access token is
 * refreshed and the request sent again, a refused refresh fails every waiting request, and error
 * codes and messages are pulled from several body shapes. ApiServer is set up in advance through
 * expireAccessTokens, revokeTokens and answerNext. Each test then checks the callback's error and
 * the cached tokens.
 */
package com.veltedor.MyAppAPI;

import static com.veltedor.TestHelper.*;
import static org.junit.Assert.*;

import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.LoginManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.TestHelper;
import com.veltedor.apistandin.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// the error paths the jobs rest on: token refresh and replay, and where error messages come from
@RunWith(RobolectricTestRunner.class)
public class ApiErrorsTest {
    @Rule
    public final TestRule api = TestHelper.api();

    @Test
    public void aStaleAccessTokenIsRefreshedAndTheRequestReplayed() {
        signIn(ANN, ANN_PASSWORD, CLUB);
        String access = LocalCacheManager.getAccessToken(), refresh = LocalCacheManager.getRefreshToken();
        // Only the access token is made stale, so the refresh succeeds. The member then arrives
        // without error, both tokens are replaced and the organization id is kept.
        ApiServer.expireAccessTokens();
        Got<Member> me = new Got<>();
        MembersManager.getMember(null, me);
        assertEquals(101, me.value().id);
        assertNull(me.error);
        assertNotEquals(access, LocalCacheManager.getAccessToken());
        assertNotEquals(refresh, LocalCacheManager.getRefreshToken());
        assertEquals(CLUB, LocalCacheManager.getOrganizationId());
    }

    @Test
    public void aFailedRefreshReachesEveryQueuedCallback() {
        signIn(ANN, ANN_PASSWORD, CLUB);
        // With the refresh itself refused, both requests made afterwards get the 401 with no
        // value, and the refresh token is cleared.
        ApiServer.revokeTokens();
        Got<Member> me = new Got<>();
        GotDepartments departments = new GotDepartments();
        MembersManager.getMember(null, me);
        OrganizationManager.getDepartments(departments);
        drain();
        for (ApiServiceErrorInfo error : new ApiServiceErrorInfo[] {me.error(), departments.error()}) {
            assertEquals(401, error.responseCode);
            assertEquals("Unauthorized", error.errorMessage);
        }
        assertNull(me.value);
        assertNull(departments.list);
        assertTrue(LocalCacheManager.getRefreshToken().isEmpty());
    }

    @Test
    public void aRefusalThatOutlastsTheRefreshReachesTheCallbackOnce() {
        // The guest account can read the album but not add to it. The 403 reaches the callback as
        // an error, and the album still holds its 2 images.
        signIn(GUEST, GUEST_PASSWORD, CLUB);
        Got<Album> openDay = new Got<>();
        AlbumManager.getAlbumDetails(21, openDay);
        Got<Album> added = new Got<>();
        AlbumManager.addImage(ApiServer.BASE + "images/open-day-ergs.png", 800, 600, openDay.value(), added);
        assertEquals(403, added.error().responseCode);
        assertEquals("You may not upload photos or videos.", added.error.errorMessage);
        assertEquals(2, openDay.value.imageAssets.size());
    }

    @Test
    public void errorMessagesComeFromTheBody() {
        // Each row gives a body and the errorCode and errorMessage expected from it. The first
        // ModelState message wins over Message, error_description supplies the message, and error
        // alone serves as both code and message. Message and message are both read, and the first
        // entry of an Errors or Error_1 array is taken.
        String[][] cases = { // body, errorCode, errorMessage
                {"{'ModelState':{'model.Email':['Bad e-mail','Too long']},'Message':'The request is invalid.'}", "", "Bad e-mail"},
                {"{'error':'invalid_client','error_description':'Unknown client.'}", "invalid_client", "Unknown client."},
                {"{'error':'temporarily_unavailable'}", "temporarily_unavailable", "temporarily_unavailable"},
                {"{'Message':'Capital M'}", "", "Capital M"},
                {"{'message':'small m'}", "", "small m"},
                {"{'Errors':['First error','Second error']}", "", "First error"},
                {"{'Error_1':['Only error']}", "", "Only error"}};
        for (String[] c : cases) {
            // Single quotes keep the table readable and are turned into double quotes before the
            // body is served.
            ApiServer.answerNext(400, c[0].replace('\'', '"'));
            GotJson got = new GotJson();
            LoginManager.forgotPassword(BEN, got); // signed out: no refresh, the message reaches the screen
            // The body is passed as the assertion message, so a failure names its row.
            assertEquals(c[0], 400, got.error().responseCode);
            assertEquals(c[0], c[1], got.error.errorCode);
            assertEquals(c[0], c[2], got.error.errorMessage);
        }

        // signed in, a 404 or a 5xx is not taken for an expired token
        signIn(ANN, ANN_PASSWORD, CLUB);
        String refresh = LocalCacheManager.getRefreshToken();
        // A 404 and a 500 reach the callback with the body's message instead of starting a
        // refresh.
        for (int status : new int[] {404, 500}) {
            ApiServer.answerNext(status, "{\"Message\":\"Status " + status + "\"}");
            Got<Member> me = new Got<>();
            MembersManager.getMember(null, me);
            assertEquals(status, me.error().responseCode);
            assertEquals("Status " + status, me.error.errorMessage);
        }
        // a 200 whose body is not JSON (a Wi-Fi sign-in page) is a failure, not a member
        ApiServer.answerNext(200, "<html>Sign in to the Wi-Fi</html>");
        Got<Member> page = new Got<>();
        MembersManager.getMember(null, page);
        assertNotNull(page.error());
        assertNull(page.value);
        // The refresh token is still the one from sign-in, so none of the 404, 500 or non-JSON
        // answers caused a refresh.
        assertEquals(refresh, LocalCacheManager.getRefreshToken());
    }
}
