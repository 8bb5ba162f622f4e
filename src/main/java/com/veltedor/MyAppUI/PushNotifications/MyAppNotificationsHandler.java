/*
 * Turns each message delivered through the Windows Azure notifications handler into a system
 * notification. onReceive stores the context and takes the bundle's "message" string, then
 * sendNotification builds a themed notification whose tap opens LoginActivity. sendNotification
 * reads the ctx field, so that field has to be set in onReceive before sendNotification is called.
 */
package com.veltedor.MyAppUI.PushNotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.microsoft.windowsazure.notifications.NotificationsHandler;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppUI.Login.LoginActivity;
import com.veltedor.MyAppUI.R;

public class MyAppNotificationsHandler extends NotificationsHandler {

    Context ctx;
    private NotificationManager mNotificationManager;
    /**
     * Every notification is posted under this one ID, so a new message replaces any notification
     * still showing instead of adding another.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Bundle bundle) {
        ctx = context;
        String nhMessage = bundle.getString("message");
        sendNotification(nhMessage);
    }

    private void sendNotification(String msg) {
        Intent startIntent = new Intent(ctx, LoginActivity.class);
        // CLEAR_TOP brings an existing LoginActivity to the front and closes the activities above
        // it, instead of stacking a new copy.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // FLAG_ONE_SHOT lets this pending intent be sent only once, and every notification uses
        // request code 0.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,startIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The accent colour comes from whichever theme ThemeManager holds at the moment the
        // message arrives.
        ApplicationTheme currentTheme = ThemeManager.currentTheme;

        // The title is the app name. The message is both the collapsed content text and, through
        // BigTextStyle, the full expanded text.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setColor(currentTheme.accentColor)
                        .setContentTitle(AppContext.appName)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setSound(defaultSoundUri)
                        .setContentText(msg);

        // Adds the device's default sound and vibration on top of the builder settings above.
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
