/*
 * Whenever Firebase refreshes the instance ID token, reads the new token, logs it at debug level
 * and hands it to PushNotificationManager.
 */
package com.veltedor.MyAppUI.PushNotifications;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.veltedor.MyAppAPI.Managers.PushNotificationManager;

/**
 * Used for updating PNS tokens on the PushNotificationManager
 */
public class MyAppIdListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "MyAppIdListenerService";

    @Override
    public void onTokenRefresh() {
        // The token is read here because onTokenRefresh receives no arguments.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d(TAG, "Refreshed token: " + refreshedToken);

        PushNotificationManager.updatePnsToken(refreshedToken);
    }

}
