/*
 * Turns an incoming GCM message into a system notification. The message's notification bundle
 * supplies the title, an icon resource name and the body. A click_action, when present, replaces
 * the app's launch intent and receives the whole message data as extras. PushCustomizer can adjust
 * the builder just before it is posted.
 */
package com.torsalia.common.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.torsalia.util.PushCustomizer;

public class PushService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        super.onMessageReceived(from, data);

        Bundle notification = data.getBundle("notification");
        // A message with no notification bundle, or one lacking a title or icon, posts nothing.
        if (notification != null && notification.containsKey("title") && notification.containsKey("icon")) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(
                    getPackageName());
            String clickAction = notification.getString("click_action");
            if (clickAction != null) {
                // Only this explicit action intent carries the data bundle, so the target can read
                // the payload; the default launch intent gets no extras.
                intent = new Intent(clickAction);
                intent.putExtras(data);
            }

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this)
                            .setContentTitle(notification.getString("title"))
                            .setSmallIcon(getResources().getIdentifier(
                                    notification.getString("icon"),
                                    "drawable",
                                    getPackageName()))
                            .setContentText(notification.getString("body"))
                            .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                            .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setAutoCancel(true)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(notification.getString("body")));

            new PushCustomizer(this).customize(notificationBuilder, data);
            // The fixed id 1 makes each new notification replace the previous one instead of
            // stacking.
            NotificationManagerCompat.from(this).notify(1, notificationBuilder.build());
        }

    }
}
