/*
 * Sends account requests made before a member is signed in: token requests for the password and
 * refresh-token grants, registration, password reset, and the version check. Both token paths
 * build a form body and share requestToken, which wraps the callback so it never receives a null
 * LoginResponse. Every call here passes false as ApiService's third argument, while the member
 * services pass true. The token endpoint takes lower-case OAuth-style field names. The JSON
 * account endpoints take Pascal-case names.
 */
package com.veltedor.MyAppAPI.Services;

import android.content.pm.PackageManager;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.CheckVersionModel;
import com.veltedor.MyAppAPI.Utilities.AppContext;

public class LoginService {
    public static void login(String email, String password, int organizationId, ApiServiceCallback<LoginResponse> callback) {
        JsonObject postData = new JsonObject();
        // grant_type, username and password are the OAuth 2 password-grant fields. organizationId
        // goes alongside them, and requestToken sends them all as form data.
        postData.addProperty("grant_type", "password");
        postData.addProperty("username", email);
        postData.addProperty("password", password);
        postData.addProperty("organizationId", organizationId);
        requestToken(postData, callback);
    }

    /**
     * The organization id is sent again with the refresh token, so the new token is issued for
     * that organization.
     */
    public static void loginWithRefreshToken(String refreshToken, int organizationId, ApiServiceCallback<LoginResponse> callback) {
        JsonObject postData = new JsonObject();
        postData.addProperty("grant_type", "refresh_token");
        postData.addProperty("refresh_token", refreshToken);
        postData.addProperty("organizationId", organizationId);
        requestToken(postData, callback);
    }

    // the callback always gets a LoginResponse, with no member when the request failed
    private static void requestToken(JsonObject postData, final ApiServiceCallback<LoginResponse> callback) {
        ApiService.apiRequestWithFormData(ApiConstants.Services.tokenUrl(), HttpRequestType.POST, postData, false, new ApiServiceCallback<LoginResponse>() {
            @Override
            public void result(LoginResponse result, ApiServiceErrorInfo error) {
                // On failure the caller gets an empty LoginResponse whose member is null and whose
                // organizationId is 0. Callers must test error or member, not the response itself.
                callback.result(result == null ? new LoginResponse() : result, error);
            }
        });
    }

    public static void registerUser(String email, String password, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        JsonObject postData = new JsonObject();
        postData.addProperty("Email", email);
        postData.addProperty("Password", password);
        // Registration is sent as a JSON body, unlike the token request, which uses form data.
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.registerUrl(), HttpRequestType.POST, postData, false, callback);
    }

    public static void registerAndAddUser(String email, String firstName, String lastName, String phoneNumber,
                                          String password, String authorizationCode,
                                          ApiServiceCallback<GenericJsonSerializableObject> callback) {
        JsonObject postData = new JsonObject();
        postData.addProperty("Email", email);
        postData.addProperty("FirstName", firstName);
        postData.addProperty("LastName", lastName);
        postData.addProperty("PhoneNumber", phoneNumber);
        postData.addProperty("Password", password);
        postData.addProperty("AuthorizationCode", authorizationCode);
        // Every field is added as given. A null String becomes a JSON null in Gson's JsonObject.
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.registerAndAddUrl(), HttpRequestType.POST, postData, false, callback);
    }

    public static void forgotPassword(String email, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        JsonObject postData = new JsonObject();
        postData.addProperty("Email", email);
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.forgotPasswordUrl(), HttpRequestType.POST, postData, false, callback);
    }

    // asks whether this version of the app must or should be updated
    public static void checkVersion(ApiServiceCallback<CheckVersionModel> callback) {
        // If the package lookup throws, versionCode stays 0, and the server is asked about version
        // 0.
        int versionCode = 0;
        try {
            versionCode = AppContext.context.getPackageManager().getPackageInfo(AppContext.context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        ApiService.apiRequest(ApiConstants.Services.checkVersionUrl(versionCode), HttpRequestType.GET, false, callback);
    }
}
