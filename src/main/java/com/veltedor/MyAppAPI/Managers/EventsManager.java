/*
 * Coordinates the events feed and the user's sign-up to events. getEvents reports the last cached
 * list first, then refreshes it from EventsService. Adding or removing a user event first calls
 * the service, then updates the cached Member through MembersManager, and can mirror the change
 * into the device calendar through CalendarManager. When calendar mirroring is wanted and the
 * context can ask for permissions, the work waits: a new EventsManager is passed as requestor
 * along with an EventsManagerPermissionData. On a grant, permissionGranted resumes the add or
 * remove branch from that data.
 */
package com.veltedor.MyAppAPI.Managers;

import android.Manifest;
import android.content.Context;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Event;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Services.EventsService;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.PermissionsHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventsManager implements PermissionsHelper.PermissionRequestor {
    /**
     * Last feed from the web; null before the first fetch finishes and empty after a failed one.
     */
    private static List<Event> list;

    public static void getEvents(Date dateFrom,
                                 Date dateTo,
                                 ApiServiceCollectionCallback<Event> fromCache,
                                 final ApiServiceCollectionCallback<Event> fromWeb) {
        // The cache callback runs synchronously and may get null; the list is not keyed by dates,
        // so it can hold a different range than the one asked for.
        if(fromCache != null) fromCache.result(list, null);
        // With no web callback this is a cache-only read and no request is made.
        if(fromWeb == null) return;

        EventsService.getEventsFeed(dateFrom, dateTo, new ApiServiceCollectionCallback<Event>() {
            @Override
            public void result(List<Event> result, ApiServiceErrorInfo error) {
                if(error != null) {
                    // On error the cache is reset to empty rather than kept, so a later cache read
                    // returns an empty list, not the previous data.
                    list = new ArrayList<>();
                    fromWeb.result(null, error);
                } else {
                    list = result;
                    fromWeb.result(result, null);
                }
            }
        });
    }

     public static void addToUserEvents(Context context,
                                        final Event event,
                                        final boolean storeToCalendarIfConfirmed,
                                        final ApiServiceCallback<Event> callback) {
        // Runs at once when no calendar write is wanted or the context cannot ask for permissions;
        // in the second case the flag stays true and CalendarManager checks the permission itself
        // and skips if it is missing.
        if(!storeToCalendarIfConfirmed || !(context instanceof PermissionsHelper.PermissionRequestHandler)) {
            addToUserEventsWithPermissions(event, storeToCalendarIfConfirmed, callback);
            return;
        }

        // True tells permissionGranted to resume the add branch.
        EventsManagerPermissionData permissionData = new EventsManagerPermissionData(true, event, callback);
        ((PermissionsHelper.PermissionRequestHandler) context).requestPermissions(
                new String[] { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR },
                PermissionsHelper.REQUEST_CALENDAR_PERMISSION_CODE, new EventsManager(), permissionData);
    }

    private static void addToUserEventsWithPermissions(final Event event,
                                                 final boolean storeToCalendarIfConfirmed,
                                                 final ApiServiceCallback<Event> callback) {
        EventsService.addToUserEvents(event.id, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo error) {
                if(error != null) {
                    callback.result(null, error);
                    return;
                }

                // After the server accepts the change, the local Member record is updated through
                // MembersManager, with null passed as its second argument.
                MembersManager.getMember(new ApiServiceCallback<Member>() {
                    @Override
                    public void result(Member result, ApiServiceErrorInfo error) {
                        result.addUserEvent(event);
                        // The calendar write comes after the member update and before the caller
                        // is notified; it returns silently when permission is missing.
                        if (storeToCalendarIfConfirmed) CalendarManager.addEvent(event);
                        callback.result(event, null);
                    }
                }, null);
            }
        });
    }

    public static void removeFromUserEvents(Context context,
                                            final Event event,
                                            final boolean storeToCalendarIfConfirmed,
                                            final ApiServiceCallback<Event> callback) {
        if(!storeToCalendarIfConfirmed || !(context instanceof PermissionsHelper.PermissionRequestHandler)) {
            removeFromUserEventsWithPermissions(event, storeToCalendarIfConfirmed, callback);
            return;
        }

        // False selects the remove branch on resume.
        EventsManagerPermissionData permissionData = new EventsManagerPermissionData(false, event, callback);
        ((PermissionsHelper.PermissionRequestHandler) context).requestPermissions(
                new String[] { Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR },
                PermissionsHelper.REQUEST_CALENDAR_PERMISSION_CODE, new EventsManager(), permissionData);
    }

    private static void removeFromUserEventsWithPermissions(final Event event,
                                                            final boolean storeToCalendarIfConfirmed,
                                                            final ApiServiceCallback<Event> callback) {
        EventsService.removeFromUserEvents(event.id, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo error) {
                if(error != null) {
                    callback.result(null, error);
                    return;
                }

                MembersManager.getMember(new ApiServiceCallback<Member>() {
                    @Override
                    public void result(Member result, ApiServiceErrorInfo error) {
                        result.removeUserEvent(event);
                        // Calendar rows are removed by matching title within the chosen calendar,
                        // not by event id.
                        if (storeToCalendarIfConfirmed) CalendarManager.removeEvent(event);
                        callback.result(event, null);

                    }
                }, null);
            }
        });
    }

    /**
     * Called on the instance passed as requestor; it acts only for the calendar request code with
     * matching data and resumes with calendar mirroring forced on.
     */
    @Override
    public void permissionGranted(int requestCode, Object data) {
        if(requestCode == PermissionsHelper.REQUEST_CALENDAR_PERMISSION_CODE && data instanceof EventsManagerPermissionData) {
            EventsManagerPermissionData settings = (EventsManagerPermissionData) data;
            if(settings.addingToEvents) addToUserEventsWithPermissions(settings.event, true, settings.callback);
            else removeFromUserEventsWithPermissions(settings.event, true, settings.callback);
        }
    }
}
