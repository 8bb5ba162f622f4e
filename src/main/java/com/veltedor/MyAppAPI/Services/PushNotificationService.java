/*
 * Registers the device's push token with the server and fetches the organization's recent
 * notifications. Registration is fire-and-forget: its callback ignores both the result and the
 * error.
 */
package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Notification;

public class PushNotificationService {
    // registers the device's push token for the member (no result)
    public static void registerPnsToken(String token) {
        JsonObject postData = new JsonObject();
        postData.addProperty("Token", token);
        // The platform is fixed to "Android", because this code only runs on Android devices.
        postData.addProperty("Platform", "Android");
        // The callback does nothing, so the caller gets no word of success or failure.
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.registerPnsTokenUrl(), HttpRequestType.POST, postData, true, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject obj, ApiServiceErrorInfo error) {
            }
        });
    }

    // gets the latest notifications sent, and those only scheduled when includeScheduled is set
    public static void getRecentNotifications(int count, boolean includeScheduled, ApiServiceCollectionCallback<Notification> callback) {
        // For example, count 5 with includeScheduled false asks for
        // ".../notifications?count=5&includeScheduled=false".
        ApiService.apiCollectionRequest(ApiConstants.Services.recentNotificationsUrl(count, includeScheduled), HttpRequestType.GET, true, callback);
    }
}
