// Stand-in for the Azure notifications handler library (com.microsoft.azure:notifications-handler), which no registry here serves.
// handleNotifications keeps the sender id and the handler class, in SharedPreferences, for NotificationsBroadcastReceiver.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationsManager {
    static final String PREFERENCES = "com.microsoft.windowsazure.notifications";

    /**
     * This stub only stores the two values and registers with no push service, unlike the library,
     * which also registers the device.
     */
    public static void handleNotifications(Context context, String senderId, Class<? extends NotificationsHandler> notificationsHandlerClass) {
        preferences(context).edit()
                .putString("senderId", senderId)
                .putString("handlerClass", notificationsHandlerClass.getName())
                .apply();
    }

    static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
