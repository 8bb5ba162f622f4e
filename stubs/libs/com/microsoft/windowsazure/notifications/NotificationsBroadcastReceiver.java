// Stand-in for the Azure notifications handler library (com.microsoft.azure:notifications-handler), which no registry here serves.
// Declared in the manifest for incoming push messages: hands the message's extras to a new instance of the handler
// class that NotificationsManager.handleNotifications kept (nothing happens before one was registered).
package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String handlerClass = NotificationsManager.preferences(context).getString("handlerClass", null);
        if (handlerClass == null) return;
        try {
            NotificationsHandler handler = (NotificationsHandler) Class.forName(handlerClass).newInstance();
            handler.onReceive(context, intent.getExtras());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
