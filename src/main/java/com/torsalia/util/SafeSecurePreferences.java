/*
 * The same encrypted preferences store as its parent, except that the int, long, float and boolean
 * getters never throw. Any exception from the parent's read is logged to Crashlytics and the
 * caller's default is returned. All other reads and every write are inherited unchanged.
 */
package com.torsalia.util;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.securepreferences.SecurePreferences;
import com.tozny.crypto.android.AesCbcWithIntegrity;

public class SafeSecurePreferences extends SecurePreferences {
    public SafeSecurePreferences(Context context) {
        super(context);
    }

    public SafeSecurePreferences(Context context, String password, String sharedPrefFilename) {
        super(context, password, sharedPrefFilename);
    }

    public SafeSecurePreferences(Context context, AesCbcWithIntegrity.SecretKeys secretKey, String sharedPrefFilename) {
        super(context, secretKey, sharedPrefFilename);
    }

    @Override
    public int getInt(String key, int defValue) {
        // Starting from the default means a failed read returns it unchanged.
        int value = defValue;

        try {
            value = super.getInt(key, defValue);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return value;
    }

    @Override
    public long getLong(String key, long defValue) {
        long value = defValue;

        try {
            value = super.getLong(key, defValue);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return value;
    }

    @Override
    public float getFloat(String key, float defValue) {
        float value = defValue;

        try {
            value = super.getFloat(key, defValue);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return value;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        boolean value = defValue;

        try {
            value = super.getBoolean(key, defValue);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        return value;
    }
}
