package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

/**
 * Stand-in for Google Cloud Messaging's message service: GcmReceiver starts it with a message's
 * extras, which reach onMessageReceived as the sender and the data.
 */
public abstract class GcmListenerService extends Service {

    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String from = data.getString("from");
        data.remove("from");

        // A notification payload arrives as flat gcm.notification.* keys and is handed over as
        // one "notification" bundle.
        Bundle notification = new Bundle();
        for (String key : new ArrayList<>(data.keySet())) {
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                notification.putString(key.substring(NOTIFICATION_PREFIX.length()), data.getString(key));
                data.remove(key);
            }
        }
        if (!notification.isEmpty()) {
            data.putBundle("notification", notification);
        }

        // Runs on the main thread here; the library's service calls onMessageReceived on a
        // background thread.
        onMessageReceived(from, data);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(String from, Bundle data) {
    }
}
