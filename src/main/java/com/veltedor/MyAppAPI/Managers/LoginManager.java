/*
 * Drives sign-in and sign-out: LoginService does the network work, and storeMemberInfo writes the
 * returned member's identity and tokens to LocalCacheManager. An email login first runs logOut,
 * which clears the member and organization caches, blanks stored ids and tokens and resets the
 * theme. After storing, the push token is sent through PushNotificationManager, blank when no
 * organization is chosen. A login statistic is recorded only when there is an organization and the
 * caller asks for it. Registration and password reset pass straight through to LoginService.
 */
package com.veltedor.MyAppAPI.Managers;

import com.google.firebase.iid.FirebaseInstanceId;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.LoginResponse;
import com.veltedor.MyAppAPI.Services.LoginService;

public class LoginManager {
    public static void login(String email,
                             String password,
                             final int organizationId,
                             final ApiServiceCallback<Member> callback) {
        // The previous session is cleared before the request, so a failed login leaves the user
        // logged out.
        logOut();
        LoginService.login(email, password, organizationId,
                new ApiServiceCallback<LoginResponse>() {
                    @Override
                    public void result(LoginResponse result, ApiServiceErrorInfo error) {
                        if(error != null) callback.result(null, error);
                        else {
                            // Recorded as an email login, with the statistic enabled.
                            storeMemberInfo(result.member, result.organizationId, StatisticsManager.LoginType.Email, true);
                            callback.result(result.member, error);
                        }
                    }
                });
    }

    public static void loginWithRefreshToken(final int organizationId,
                                             final ApiServiceCallback<Member> callback) {
        // The refresh token is read before both tokens are blanked, so the request uses the stored
        // value while storage is cleared; new tokens are saved only if the response carries a
        // member.
        String refreshToken = LocalCacheManager.getRefreshToken();
        LocalCacheManager.setAccessToken("");
        LocalCacheManager.setRefreshToken("");
        LoginService.loginWithRefreshToken(refreshToken, organizationId, new ApiServiceCallback<LoginResponse>() {
            @Override
            public void result(LoginResponse result, ApiServiceErrorInfo error) {
                // The automatic-login statistic is requested only when a non-zero organization id
                // was passed in, and the callback gets result.member together with any error.
                storeMemberInfo(result.member, result.organizationId, StatisticsManager.LoginType.Automatic, organizationId != 0);
                callback.result(result.member, error);
            }
        });
    }

    public static void logOut() {
        MembersManager.clearCache();
        OrganizationManager.clearCache();

        LocalCacheManager.setAccessToken("");
        LocalCacheManager.setRefreshToken("");
        LocalCacheManager.setOrganizationId(0);
        LocalCacheManager.setMemberId(0);

        // Resets the app to a default theme.
        ThemeManager.setTheme(new ApplicationTheme());
    }

    public static void registerUser(String email, String password, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        LoginService.registerUser(email, password, callback);
    }

    public static void registerAndAddUser(String email,
                                    String firstName,
                                    String lastName,
                                    String phoneNumber,
                                    String password,
                                    String authorizationCode,
                                    ApiServiceCallback<GenericJsonSerializableObject> callback) {
        LoginService.registerAndAddUser(email, firstName, lastName, phoneNumber, password, authorizationCode, callback);
    }

    public static void forgotPassword(String email, final ApiServiceCallback<GenericJsonSerializableObject> callback) {
        LoginService.forgotPassword(email, callback);
    }

    private static void storeMemberInfo(Member member,
                                        int organizationId,
                                        StatisticsManager.LoginType loginType,
                                        boolean recordLogin) {
        // A null member stores nothing, leaving the cleared session as it is.
        if(member == null) return;

        LocalCacheManager.setEmail(member.emailAddress);
        LocalCacheManager.setMemberId(member.id);
        LocalCacheManager.setAccessToken(member.accessToken);
        LocalCacheManager.setRefreshToken(member.refreshToken);

        // Organization id 0 means no organization is chosen: the push token is blanked, and
        // neither the login statistic nor the organization id is stored.
        if(organizationId == 0) {
            PushNotificationManager.updatePnsToken("");
        } else {
            if(recordLogin) {
                StatisticsManager.logEvent(StatisticsManager.ActionType.Login, loginType.getValue(),
                        "DeviceType", String.valueOf(StatisticsManager.DeviceType.Android.getValue()));
            }

            LocalCacheManager.setOrganizationId(organizationId);
            // After the organization id is saved, this device's Firebase instance token is sent
            // for push.
            PushNotificationManager.updatePnsToken(FirebaseInstanceId.getInstance().getToken());
        }
    }
}
