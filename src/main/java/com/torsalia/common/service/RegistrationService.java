/*
 * Keeps the GCM registration in step with the app's single account. It compares the user id that
 * PushUtils last recorded with the current account's user id. On a mismatch, including after
 * sign-out, it deletes the instance ID token and records the new user with no token. For a
 * signed-in user it then fetches a token; if that user and token pair is not recorded yet, it
 * posts the pair to the auth API with a bearer token and records it. Any failure is logged to
 * Crashlytics, so the pair stays unrecorded and the next run tries again.
 */
package com.torsalia.common.service;

import android.accounts.Account;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.torsalia.common.TorsaliaAuthApplication;
import com.torsalia.common.api.TorsaliaAuthApi;
import com.torsalia.common.sync.BaseAccountAuthenticator;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.common.util.PushUtils;

public class RegistrationService extends IntentService {

    private static final String GCM_SENDER_ID = "GCM_SENDER_ID_PLACEHOLDER";

    public RegistrationService() {
        super(RegistrationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Throws ClassCastException unless the application is a TorsaliaAuthApplication.
        TorsaliaAuthApplication app = (TorsaliaAuthApplication) getApplicationContext();
        String accountType = app.getAccountType();
        TorsaliaAuthApi api = app.getAuthApi();

        // Get old account info and registration info
        Account currentAccount = AuthUtils.getAccountByType(this, accountType);
        String currentUserId = AuthUtils.getUserData(this, currentAccount, BaseAccountAuthenticator.DATA_USER_ID);
        String registeredAccount = PushUtils.getRegisteredAccount(this);

        // Delete old registration info if necessary
        InstanceID instanceID = InstanceID.getInstance(this);
        try {
            // TextUtils.equals treats two nulls as equal, so being signed out with nothing
            // registered leaves the token alone.
            if (!TextUtils.equals(registeredAccount, currentUserId)) {
                instanceID.deleteToken(GCM_SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                PushUtils.setRegisteredAccount(this, currentUserId, null);
            }

            // Check for new registration info
            if (currentUserId != null) {
                String registrationToken = instanceID.getToken(GCM_SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                // Skips the network call when this exact user and token pair was already sent.
                if (!PushUtils.isRegistered(this, currentUserId, registrationToken)) {
                    // Push registration
                    String authToken = AuthUtils.getTokenOrNotify(this, currentAccount);
                    api.registerPush(registrationToken, app.getAppName(), "android", "Bearer " + authToken)
                            .toBlocking().first();
                    PushUtils.setRegisteredAccount(this, currentUserId, registrationToken);
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Shared entry point for the account receiver and token listener; each call queues one pass on
     * the IntentService worker.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RegistrationService.class);
        context.startService(intent);
    }

}
