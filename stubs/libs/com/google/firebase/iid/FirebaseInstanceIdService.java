// Stand-in for Firebase's FirebaseInstanceIdService (com.google.firebase:firebase-iid), which no registry here serves.
// The platform starts the service when the push token changes (action com.google.firebase.INSTANCE_ID_EVENT); it calls onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
