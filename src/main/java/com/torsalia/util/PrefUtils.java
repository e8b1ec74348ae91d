/*
 * Keeps app settings in an encrypted SharedPreferences store held in a static field.
 * getPreferences builds the store on first use, with a key derived from the device serial, and
 * moves any old values from the default preferences into it. Every getter and setter below goes
 * through that store and writes with commit. Keys are either global or scoped by prefixing an
 * account or cafe id, and the update helpers compare stored times and versions against the current
 * clock.
 */
package com.torsalia.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.crashlytics.android.Crashlytics;
import com.securepreferences.SecurePreferences;
import com.tozny.crypto.android.AesCbcWithIntegrity;
import com.torsalia.model.AppInfo;

import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class PrefUtils {
    /**
     * Created lazily by getPreferences and reused afterwards for the life of the process.
     */
    private static SecurePreferences sSecurePreferences;

    private static final String PREF_DATA_BOOTSTRAP_DONE = "pref_data_bootstrap_done";
    private static final String PREF_WELCOME_DONE = "pref_welcome_done";
    private static final String PREF_CLIENT_ID = "pref_client_id";
    private static final String PREF_ZIP_CODE = "pref_zip_code";
    private static final String PREF_CAFE_NOTIFICATION_TIME_SHOWN = "pref_cafe_notification_time_shown";
    private static final String PREF_PROMPT_BT_ENABLE = "pref_prompt_bt_enable";
    private static final String PREF_CHECK_FOR_UPDATE = "pref_check_for_update";
    private static final String PREF_LATEST_VERSION = "pref_latest_version";
    private static final String PREF_SUGGESTED_UPDATE_DATE = "pref_suggested_update_date";
    private static final String PREF_FORCED_UPDATE_DATE = "pref_forced_update_date";

    /**
     * 1000·60·60·24 = 86,400,000 ms, which fits in an int before being widened to long.
     */
    private static final long CHECK_UPDATE_INTERVAL_MS = 1000 * 60 * 60 * 24; // 24h

    public static SharedPreferences getPreferences(Context context) {
        if (sSecurePreferences == null) {
            try {
                // Make it device unique
                AesCbcWithIntegrity.SecretKeys myKey = AesCbcWithIntegrity.generateKeyFromPassword(
                        Build.SERIAL,
                        "torsalia".getBytes(),
                        1000);

                sSecurePreferences = new SafeSecurePreferences(context, myKey, "secure_preferences");

                SharedPreferences oldPrefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Runs once, into secure preferences that are still empty; what is later kept in
                // the default preferences (the active account) stays there.
                migratePreferences(oldPrefs, sSecurePreferences);

            } catch (GeneralSecurityException e) {
                Crashlytics.logException(e);
                // Rethrown unchecked so callers need no try block; the field stays null, so the
                // next call tries again.
                throw new RuntimeException(e);
            }
        }

        return sSecurePreferences;
    }

    private static void migratePreferences(SharedPreferences oldPrefs, SharedPreferences newPrefs) {
        // Copies only when the old store has data and the new one is empty, so it runs at most
        // once for an empty store.
        if (!oldPrefs.getAll().isEmpty() && newPrefs.getAll().isEmpty()) {
            SharedPreferences.Editor editor = newPrefs.edit();
            for (Map.Entry<String, ?> pref: oldPrefs.getAll().entrySet()) {
                if (pref.getValue() instanceof String) {
                    editor.putString(pref.getKey(), (String) pref.getValue());
                } else if (pref.getValue() instanceof Boolean) {
                    editor.putBoolean(pref.getKey(), (Boolean) pref.getValue());
                } else if (pref.getValue() instanceof Integer) {
                    editor.putInt(pref.getKey(), (Integer) pref.getValue());
                } else if (pref.getValue() instanceof Long) {
                    editor.putLong(pref.getKey(), (Long) pref.getValue());
                } else if (pref.getValue() instanceof Float) {
                    editor.putFloat(pref.getKey(), (Float) pref.getValue());
                } else if (pref.getValue() instanceof Set) {
                    editor.putStringSet(pref.getKey(), (Set<String>) pref.getValue());
                }
            }
            // All copied values go in one commit, and only after it is the old store cleared.
            editor.commit();

            oldPrefs.edit().clear().commit();
        }
    }

    public static boolean isDataBootstrapDone(Context context) {
        return getPreferences(context).getBoolean(PREF_DATA_BOOTSTRAP_DONE, false);
    }

    public static void markDataBootstrapDone(Context context) {
        getPreferences(context).edit().putBoolean(PREF_DATA_BOOTSTRAP_DONE, true).commit();
    }

    public static boolean isWelcomeDone(Context context) {
        return getPreferences(context).getBoolean(PREF_WELCOME_DONE, false);
    }

    public static void markWelcomeDone(Context context) {
        getPreferences(context).edit().putBoolean(PREF_WELCOME_DONE, true).commit();
    }

    public static String getClientId(Context context) {
        SharedPreferences sp = getPreferences(context);
        // The null default marks a missing id, which triggers generation below.
        String clientId = sp.getString(PREF_CLIENT_ID, null);

        if (clientId == null) {
            // A random id is made on the first request and kept, so it stays the same until the
            // preferences are cleared.
            clientId = UUID.randomUUID().toString();

            sp.edit().putString(PREF_CLIENT_ID, clientId).commit();
        }

        return clientId;
    }

    public static String getZipCode(Context context, String account) {
        return getPreferences(context).getString(getScopedKey(account, PREF_ZIP_CODE), null);
    }

    public static void setZipCode(Context context, String account, String zipCode) {
        getPreferences(context).edit().putString(getScopedKey(account, PREF_ZIP_CODE), zipCode).commit();
    }

    public static String getScopedKey(String scopeId, String prefKey) {
        // Example: account "a1" gives "a1_pref_zip_code"; a null scope gives "null_pref_zip_code"
        // through string concatenation.
        return scopeId + "_" + prefKey;
    }

    public static boolean hasPromptedBtEnable(Context context) {
        return getPreferences(context).getBoolean(PREF_PROMPT_BT_ENABLE, false);
    }

    public static void markPromptedBtEnable(Context context) {
        getPreferences(context).edit().putBoolean(PREF_PROMPT_BT_ENABLE,true).commit();
    }

    public static boolean shouldCheckForUpdate(Context context) {
        // The default of 0 makes the very first check always due.
        long lastCheck = getPreferences(context).getLong(PREF_CHECK_FOR_UPDATE, 0);

        // Example: a check 25 h ago gives 90,000,000 > 86,400,000, so true; after 23 h it gives
        // false.
        return System.currentTimeMillis() - lastCheck > CHECK_UPDATE_INTERVAL_MS;
    }

    public static void markCheckedForUpdate(Context context) {
        getPreferences(context).edit().putLong(PREF_CHECK_FOR_UPDATE,System.currentTimeMillis()).commit();
    }

    public static void saveAppInfo(Context context, AppInfo appInfo) {
        getPreferences(context).edit()
                .putInt(PREF_LATEST_VERSION, appInfo.latestVersion)
                .putLong(PREF_SUGGESTED_UPDATE_DATE, appInfo.suggestedUpdateDate)
                .putLong(PREF_FORCED_UPDATE_DATE, appInfo.forceUpdateDate)
                .commit();
    }

    public static boolean shouldSuggestUpdate(Context context) {
        SharedPreferences sp = getPreferences(context);

        int latestVersion = sp.getInt(PREF_LATEST_VERSION, 0);
        long suggestedDate = sp.getLong(PREF_SUGGESTED_UPDATE_DATE, 0);

        // False until saveAppInfo has stored a version above 110 and a non-zero date, and that
        // date has passed; shouldForceUpdate applies the same rule to the forced date.
        return latestVersion > 0 && latestVersion > 110
                && suggestedDate > 0 && System.currentTimeMillis() > suggestedDate;
    }

    public static boolean shouldForceUpdate(Context context) {
        SharedPreferences sp = getPreferences(context);

        int latestVersion = sp.getInt(PREF_LATEST_VERSION, 0);
        long forceDate = sp.getLong(PREF_FORCED_UPDATE_DATE, 0);

        return latestVersion > 0 && latestVersion > 110
                && forceDate > 0 && System.currentTimeMillis() > forceDate;
    }

    public static boolean shouldShowCafeNotification(Context context, String cafeId) {
        String key = getScopedKey(cafeId, PREF_CAFE_NOTIFICATION_TIME_SHOWN);
        long lastSeen = getPreferences(context).getLong(key, 0);
        // isToday(0) is false, so a cafe that was never marked shows; after marking, this is false
        // for the rest of that local day.
        return !DateUtils.isToday(lastSeen);
    }

    public static void markCafeNotificationShown(Context context, String cafeId) {
        String key = getScopedKey(cafeId, PREF_CAFE_NOTIFICATION_TIME_SHOWN);
        getPreferences(context).edit().putLong(key, System.currentTimeMillis()).commit();
    }
}
