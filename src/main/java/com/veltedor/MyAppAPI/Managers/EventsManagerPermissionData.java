/*
 * Holds a pending add or remove request (direction flag, event and caller callback) while calendar
 * permissions are requested, so permissionGranted can resume it.
 */
package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.Event;

class EventsManagerPermissionData {
    boolean addingToEvents;
    Event event;
    ApiServiceCallback<Event> callback;

    EventsManagerPermissionData(boolean addingToEvents, Event event,  ApiServiceCallback<Event> callback) {
        this.addingToEvents = addingToEvents;
        this.event = event;
        this.callback = callback;
    }
}
