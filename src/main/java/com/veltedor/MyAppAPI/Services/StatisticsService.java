/*
 * Sends one usage event to the statistics endpoint. Its callback is empty, so nothing about the
 * outcome is reported back.
 */
package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;

public class StatisticsService {
    // records an action (id -1 for none; custom holds name and value pairs), with no result
    public static void logEvent(StatisticsManager.ActionType actionType, int id, String... custom) {
        JsonObject postData = new JsonObject();
        postData.addProperty("ActionType", actionType.getValue());
        // The value -1 leaves the Id field out of the body entirely.
        if (id != -1) postData.addProperty("Id", id);
        JsonObject customData = new JsonObject();
        // Reads custom as name and value pairs; an odd last element is dropped. For example,
        // ("screen", "home", "tab") gives {"screen":"home"}. A repeated name keeps only its last
        // value.
        for (int i = 0; i + 1 < custom.length; i += 2) customData.addProperty(custom[i], custom[i + 1]);
        // CustomData is always sent, as an empty object when there are no pairs.
        postData.add("CustomData", customData);
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.statisticsUrl(), HttpRequestType.POST, postData, true, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject obj, ApiServiceErrorInfo error) {
            }
        });
    }
}
