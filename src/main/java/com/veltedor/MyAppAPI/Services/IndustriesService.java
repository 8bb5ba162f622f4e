/*
 * Fetches the industry list with a GET to a URL that is not scoped to the organization. The list
 * arrives through the collection callback.
 */
package com.veltedor.MyAppAPI.Services;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.Industry;

public class IndustriesService {
    public static void getIndustries(ApiServiceCollectionCallback<Industry> callback) {
        ApiService.apiCollectionRequest(ApiConstants.Services.industriesUrl(), HttpRequestType.GET, true, callback);
    }
}
