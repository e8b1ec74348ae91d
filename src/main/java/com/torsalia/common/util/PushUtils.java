/*
 * Remembers in the default shared preferences which account and push token were last registered,
 * so callers can tell when both are unchanged.
 */
package com.torsalia.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PushUtils {

    private static final String KEY_ACCOUNT = "push_account";
    private static final String KEY_TOKEN = "push_token";

    public static void setRegisteredAccount(Context context, String account, String token) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Both values go in one commit, so they are stored together.
        sp.edit()
                .putString(KEY_ACCOUNT, account)
                .putString(KEY_TOKEN, token)
                .commit();
    }

    public static String getRegisteredAccount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_ACCOUNT, null);
    }

    public static boolean isRegistered(Context context, String account, String token) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // True only when both arguments are non-null and equal the stored values; a change in
        // either counts as unregistered.
        return account != null && account.equals(sp.getString(KEY_ACCOUNT, null))
                && token != null && token.equals(sp.getString(KEY_TOKEN, null));
    }
}
