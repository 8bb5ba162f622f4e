// Stand-in for the Azure notifications handler library (com.microsoft.azure:notifications-handler), which no registry here serves.
// The app subclasses it; NotificationsBroadcastReceiver hands each incoming message's extras to a new instance.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public class NotificationsHandler {
    public void onReceive(Context context, Bundle bundle) {
    }
}
