/*
 * Styles incoming push notifications according to user settings. Construction seeds the
 * "push_preferences" file with the defaults from R.xml.preferences. customize then sets the app
 * color and icon and builds the defaults flags from the sound and vibrate switches in that file.
 */
package com.torsalia.util;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.torsalia.R;

public class PushCustomizer {

    public static final String PREFERENCES_FILE_NAME = "push_preferences";

    private Context mContext;

    public PushCustomizer(Context context) {
        mContext = context;

        // With readAgain false, the XML defaults are written only if they have not been applied
        // before, so later user choices are not overwritten.
        PreferenceManager.setDefaultValues(context, PREFERENCES_FILE_NAME, Context.MODE_PRIVATE, R.xml.preferences, false);
    }

    public void customize(NotificationCompat.Builder builder, Bundle bundle) {
        builder.setColor(mContext.getResources().getColor(R.color.primary));
        builder.setSmallIcon(R.drawable.ic_notification);

        SharedPreferences prefs = mContext.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        // Lights are always on; example: sound on and vibrate off gives DEFAULT_LIGHTS |
        // DEFAULT_SOUND.
        int defaults = Notification.DEFAULT_LIGHTS;

        if (prefs.getBoolean("sound_preference", false)) {
            defaults |= Notification.DEFAULT_SOUND;
        }

        if (prefs.getBoolean("vibrate_preference", false)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }

        builder.setDefaults(defaults);
    }
}
