package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Services.NewsEventsService;

import java.util.ArrayList;
import java.util.List;

// manager class that provides access to news feed data
public class NewsEventsManager {

    // properties ----------------------------------------------------------------------------------

    private static List<NewsEvent> list;
    /**
     * Starts at 0, so an initial request for page -1 loads page 1.
     */
    private static int lastPageLoaded;
    private static final int PAGE_SIZE = 30;

    // service calls -------------------------------------------------------------------------------

    // gets the content for the news feed (a page of -1 loads the page after the last one loaded)
    public static void getFeed(int page, ApiServiceCollectionCallback<NewsEvent> fromCache,
                    final ApiServiceCollectionCallback<NewsEvent> fromWeb) {

        // return cached data immediately if we have what we need
        if (fromCache != null) {
            // fromCache always gets the cached list, which is null before anything has loaded.
            fromCache.result(list, null);
        }
        if (fromWeb == null) {
            return;
        }

        // populate the callback with the cached data and/or make the service call to get the data
        final int pageToLoad = page == -1 ? lastPageLoaded + 1 : page;
        NewsEventsService.getFeed(pageToLoad, PAGE_SIZE, new ApiServiceCollectionCallback<NewsEvent>() {
            @Override
            public void result(List<NewsEvent> serviceList, ApiServiceErrorInfo errorInfo) {

                // on failure
                if (errorInfo != null) {
                    // A failure empties the list and sets lastPageLoaded to -1, so the next page
                    // -1 request loads page 0.
                    list = new ArrayList<>();
                    lastPageLoaded = -1;
                    fromWeb.result(null, errorInfo);
                    return;
                }

                // on success
                lastPageLoaded = pageToLoad;
                // Page 0 starts a new list, and any other page appends. Example: pages 0 then 1
                // give up to 60 items.
                if (lastPageLoaded == 0 || list == null) {
                    list = new ArrayList<>();
                }
                list.addAll(serviceList);
                // The callback receives the cached list itself, which later pages keep appending
                // to.
                fromWeb.result(list, null);
            }
        });
    }
}
