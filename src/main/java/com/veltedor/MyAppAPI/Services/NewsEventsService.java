/*
 * Requests one page of the organization's news feed. The page number and page size go into the
 * query string unchanged.
 */
package com.veltedor.MyAppAPI.Services;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.NewsEvent;

public class NewsEventsService {
    // gets a page of the news feed (pages start at 0)
    public static void getFeed(int page, int pageSize, ApiServiceCollectionCallback<NewsEvent> callback) {
        ApiService.apiCollectionRequest(ApiConstants.Services.newsFeedUrl(page, pageSize), HttpRequestType.GET, true, callback);
    }
}
