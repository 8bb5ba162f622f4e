/*
 * Static wrappers over authenticated event calls. One fetches a dated feed as a list of Event. The
 * other two add an event to or remove it from the user's events on one shared URL, differing only
 * in using POST versus DELETE, and return the raw reply wrapped in GenericJsonSerializableObject.
 */
package com.veltedor.MyAppAPI.Services;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.Event;

import java.util.Date;

public class EventsService {
    public static void getEventsFeed(Date dateFrom, Date dateTo, ApiServiceCollectionCallback<Event> callback) {
        ApiService.apiCollectionRequest(ApiConstants.Services.eventsFeedUrl(dateFrom, dateTo), HttpRequestType.GET, true, callback);
    }

    public static void addToUserEvents(int eventId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        ApiService.apiRequest(ApiConstants.Services.updateUserEventsUrl(eventId), HttpRequestType.POST, true, callback);
    }

    public static void removeFromUserEvents(int eventId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        ApiService.apiRequest(ApiConstants.Services.updateUserEventsUrl(eventId), HttpRequestType.DELETE, true, callback);
    }
}
