/*
 * Tracks which account is active and reads its tokens and per-account user data, using Android's
 * AccountManager and the default shared preferences. The active account is stored in preferences
 * as a "name:type" string under PREF_ACTIVE_ACCOUNT and rebuilt into an Account on each read.
 * Getters that take only a Context resolve that account first, and return null or false when none
 * is set. Token lookups wait on AccountManager futures. getTokenOrNotify posts a notification
 * carrying the authenticator's intent when a token needs user action. Dirty user data pairs a
 * value write with a shared "dirty_flag" of "1".
 */
package com.torsalia.common.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Patterns;

import com.torsalia.common.R;
import com.torsalia.common.model.Feature;
import com.torsalia.common.ui.BaseAuthenticatorActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class AuthUtils {

    /**
     * Request code for the auth PendingIntent; with FLAG_UPDATE_CURRENT, each auth notification
     * reuses this one pending intent and replaces its extras.
     */
    private static final int PENDING_REQUEST_AUTH = 5722;

    public static final String PREF_ACTIVE_ACCOUNT = "active_account";

    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Account getActiveAccount(Context context) {
        // A missing or empty preference splits into a single part, so it yields null rather than
        // an Account.
        return getAccountFromKey(getSharedPreferences(context).getString(PREF_ACTIVE_ACCOUNT, ""));
    }

    public static String getActiveAccountName(Context context) {
        Account account = getActiveAccount(context);
        return account != null ? account.name : null;
    }

    /**
     * Null when no account is active or the account has no "user_id" value.
     */
    public static String getActiveUserId(Context context) {
        return getUserData(context, "user_id");
    }

    public static void setActiveAccount(Context context, Account account) {
        SharedPreferences sp = getSharedPreferences(context);
        // Removal happens only when the key exists, so passing null with nothing stored writes
        // nothing; commit writes synchronously.
        if (account == null && hasActiveAccount(context)) {
            sp.edit().remove(PREF_ACTIVE_ACCOUNT).commit();
        } else if (account != null) {
            sp.edit().putString(PREF_ACTIVE_ACCOUNT, getAccountKey(account)).commit();
        }
    }

    private static final String getAccountKey(Account account) {
        // For example, name "user1" and type "t" give the key "user1:t".
        return String.format("%s:%s", account.name, account.type);
    }

    private static final Account getAccountFromKey(String accountKey) {
        // Exactly two parts are required, so a name or type containing ':' cannot be read back and
        // gives null.
        String parts[] = accountKey.split(":");
        return (parts.length != 2) ? null : new Account(parts[0], parts[1]);
    }

    public static Account getAccountByType(Context context, String type) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(type);
        // Picks the first account AccountManager lists for the type, or null when there are none.
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static boolean hasActiveAccount(Context context) {
        return getSharedPreferences(context).contains(PREF_ACTIVE_ACCOUNT);
    }

    public static boolean isValidEmail(String target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isActiveAccount(Context context, Account account) {
        // Account equality compares both name and type.
        return account != null && account.equals(getActiveAccount(context));
    }

    public static Notification createAuthNotification(Context context, Intent intent) {
        PendingIntent pendingIntent = PendingIntent.getActivity(context, PENDING_REQUEST_AUTH,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(context)
                .setColor(context.getResources().getColor(R.color.primary))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.notification_auth_expired_title))
                .setContentText(context.getString(R.string.notification_auth_expired_message))
                .setContentIntent(pendingIntent)
                .build();
    }

    public static Bundle getTokenData(Context context, Account account) throws AuthenticatorException, OperationCanceledException, IOException {
        AccountManager mgr = AccountManager.get(context);
        // Uses the empty auth token type and passes no callback, so getResult blocks until the
        // authenticator answers; AccountManager forbids waiting on the main thread.
        AccountManagerFuture<Bundle> future = mgr.getAuthToken(account, "", null, false, null, null);
        return future.getResult();
    }

    public static String getToken(Context context, Account account) throws AuthenticatorException, OperationCanceledException, IOException {
        Bundle data = getTokenData(context, account);
        // A null bundle gives a null token.
        return data != null ? data.getString(AccountManager.KEY_AUTHTOKEN) : null;
    }

    public static String getTokenOrNotify(Context context, Account account) throws AuthenticatorException, OperationCanceledException, IOException {
        // An account that is no longer on the device falls through to null.
        if (account != null && isExistingAccount(context, account)) {
            // The bundle holds either a token or, when the authenticator needs user input, an
            // intent under KEY_INTENT.
            Bundle data = getTokenData(context, account);
            if (data != null) {
                String token = data.getString(AccountManager.KEY_AUTHTOKEN);
                Intent intent = data.getParcelable(AccountManager.KEY_INTENT);
                if (token != null) {
                    return token;
                } else if (intent != null) {
                    // Uses BaseAuthenticatorActivity.NOTIFICATION_ID, so repeated failures replace
                    // one notification; the method then returns null.
                    Notification notification = createAuthNotification(context, intent);
                    NotificationManagerCompat.from(context).notify(BaseAuthenticatorActivity.NOTIFICATION_ID, notification);
                }
            }
        }

        return null;
    }

    public static void invalidateToken(Context context, Account account, String token) {
        if (account != null) {
            // Does nothing for a null account; otherwise drops the token from AccountManager's
            // cache so the next getAuthToken asks the authenticator again.
            AccountManager.get(context).invalidateAuthToken(account.type, token);
        }
    }

    public static String getCachedAuthToken(Context context) {
        return getCachedAuthToken(context, getActiveAccount(context));
    }

    public static String getCachedAuthToken(Context context, Account account) {
        // peekAuthToken returns only a token already cached, never calling the authenticator.
        return account != null ? AccountManager.get(context).peekAuthToken(account, "") : null;
    }

    public static String getUserData(Context context, String key) {
        return getUserData(context, getActiveAccount(context), key);
    }

    public static String getUserData(Context context, Account account, String key) {
        // A null context or account gives null instead of reaching AccountManager.
        if (context != null && account != null) {
            return AccountManager.get(context).getUserData(account, key);
        } else {
            return null;
        }
    }

    public static boolean hasFeature(Context context, Feature feature) {
        return hasFeature(context, getActiveAccount(context), feature);
    }

    public static boolean hasFeature(Context context, Account account, Feature feature) {
        // "features" is a comma-separated list of codes; for example, "a,b" with a feature whose
        // code is "b" gives true. Matching is exact, so spaces around commas are not trimmed.
        String features = getUserData(context, account, "features");

        if (features != null) {
            List<String> featureList = Arrays.asList(features.split(","));
            return featureList.contains(feature.getCode());
        }

        return false;
    }

    public static void setDirtyUserData(Context context, String key, String value) {
        AccountManager accountManager = AccountManager.get(context);
        Account activeAccount = getActiveAccount(context);
        // With no active account nothing is written, not even the flag.
        if (activeAccount == null) {
            return;
        }
        accountManager.setUserData(activeAccount, key, value);
        // The flag is one value shared by every key, so it marks the whole account dirty rather
        // than this key.
        accountManager.setUserData(activeAccount, "dirty_flag", "1");
    }

    public static String getDirtyUserData(Context context, String key) {
        Account activeAccount = getActiveAccount(context);
        String dirty = getUserData(context, activeAccount, "dirty_flag");
        // When the flag is not "1", this returns null even if the key holds a value; nothing here
        // clears the flag.
        if ("1".equals(dirty)) {
            return getUserData(context, activeAccount, key);
        }

        return null;
    }

    public static boolean isExistingAccount(Context context, Account account) {
        // True only if the account appears among the accounts AccountManager lists for its type.
        return account != null && Arrays.asList(AccountManager.get(context).getAccountsByType(account.type))
                .contains(account);
    }
}
