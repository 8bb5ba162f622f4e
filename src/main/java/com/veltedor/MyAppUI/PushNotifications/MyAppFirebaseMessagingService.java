/*
 * Passes the data payload of incoming Firebase messages to listeners in this app. The "message"
 * value goes out as a local broadcast whose action is PushNotificationReceived, with the text
 * carried in the "body" extra.
 */
package com.veltedor.MyAppUI.PushNotifications;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.veltedor.MyAppAPI.Utilities.AppContext;

public class MyAppFirebaseMessagingService extends FirebaseMessagingService {

    public static final String PushNotificationReceived = "PushNotificationReceived";
    public static final String NotificationClicked = "push_notification_click_action";


    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message == null) return;

        // Messages with no data map are ignored. So are data messages whose "message" entry is
        // missing or empty.
        if (message.getData().size() > 0) {
            String messageString = message.getData().get("message");
            if (messageString == null || messageString.length() == 0) return;
            Intent intent = new Intent(PushNotificationReceived);
            intent.putExtra("body", messageString);
            // The broadcast stays inside this app's process, so only receivers registered with
            // LocalBroadcastManager for this action get it.
            LocalBroadcastManager.getInstance(AppContext.context).sendBroadcast(intent);
        }
    }

}
