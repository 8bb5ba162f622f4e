/*
 * Caches the industry list after the first successful fetch and answers later requests from
 * memory; getIndustriesForIds filters that cached list by id.
 */
package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Services.IndustriesService;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;

import java.util.ArrayList;
import java.util.List;

public class IndustriesManager {
    private static List<Industry> industries;

    public static void getIndustries(final ApiServiceCollectionCallback<Industry> callback) {
        if(industries != null){
            callback.result(industries, null);
            return;
        }

        IndustriesService.getIndustries(new ApiServiceCollectionCallback<Industry>() {
            @Override
            public void result(List<Industry> result, ApiServiceErrorInfo error) {
                // Only a successful response is cached, with null stored as an empty list so the
                // cache check passes next time; the callback still gets the raw result, which may
                // be null.
                if (error == null) industries = result == null ? new ArrayList<Industry>() : result;
                callback.result(result, error);
            }
        });
    }

    public static List<Industry> getIndustriesForIds(final List<Integer> ids) {
        // Null ids give an empty list; otherwise the filter runs over the cached list, so it
        // relies on getIndustries having succeeded first.
        if(ids == null) return new ArrayList<>();
        return CollectionUtilities.where(industries, new CollectionUtilities.Predicate<Industry>() {
            @Override
            public boolean evaluate(Industry input) {
                // The int id is boxed for contains, which scans ids linearly for each industry.
                return ids.contains(input.id);
            }
        });
    }
}
