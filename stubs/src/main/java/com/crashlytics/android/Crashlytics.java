package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics SDK: writes what it is given to the log.
 */
public class Crashlytics {

    private static final String TAG = Crashlytics.class.getSimpleName();

    public static void setString(String key, String value) {
        Log.i(TAG, key + ": " + value);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }
}
