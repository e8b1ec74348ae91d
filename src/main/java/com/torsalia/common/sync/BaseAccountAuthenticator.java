/*
 * Implements the Android account authenticator for the app's accounts. addAccount allows at most
 * one account per type and otherwise returns an intent for the login activity. getAuthToken tries
 * each token source in turn: the cached token, a one-time token left in user data, the refresh
 * token stored as the account password, then Google silent sign-in for Google accounts. If all of
 * them fail, it returns an intent to sign in again. Tokens gained along the way are written back
 * to AccountManager, and setUserData copies a User's profile into the account's user data.
 */
package com.torsalia.common.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.torsalia.common.R;
import com.torsalia.common.TorsaliaAuthApplication;
import com.torsalia.common.api.TorsaliaApiAuthenticator;
import com.torsalia.common.model.TokenInfo;
import com.torsalia.common.model.User;
import com.torsalia.common.ui.AuthenticatorActivity;
import com.torsalia.common.ui.AuthenticatorActivityConstants;

import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava.HttpException;

/**
 * Subclasses may override getAuthenticatorActivityClass and authenticateWithRefreshToken. Of the
 * other operations, confirmCredentials returns null and the rest throw
 * UnsupportedOperationException.
 */
public abstract class BaseAccountAuthenticator extends AbstractAccountAuthenticator implements AuthenticatorActivityConstants {

    /**
     * Values stored under DATA_AUTH_PROVIDER; within this class only AUTH_PROVIDER_GOOGLE changes
     * behaviour, enabling the silent sign-in step.
     */
    public static final String AUTH_PROVIDER_GOOGLE = "google";
    public static final String AUTH_PROVIDER_TORSALIA = "torsalia";
    public static final String AUTH_PROVIDER_WELLTOK = "welltok";
    public static final String AUTH_PROVIDER_VP = "virgin_pulse";

    //Google Client
    public static final String GOOGLE_CLIENT_ID = "GOOGLE_CLIENT_ID_PLACEHOLDER.apps.googleusercontent.com";

    /**
     * Keys for AccountManager user data, all holding strings. setUserData writes nine of them;
     * DATA_PRIMARY_OFFICE, DATA_AUTH_PROVIDER, DATA_DIRTY_FLAG and DATA_VERSION are not written
     * here, though getAuthToken reads DATA_AUTH_PROVIDER.
     */
    public static final String DATA_USER_ID = "user_id";
    public static final String DATA_PICTURE = "picture";
    public static final String DATA_NAME = "name";
    public static final String DATA_LAST_NAME = "last_name";
    public static final String DATA_FEATURES = "features";
    public static final String DATA_PRIMARY_CAFE = "primary_cafe";
    public static final String DATA_PRIMARY_OFFICE = "primary_office";
    public static final String DATA_ORGANIZATION_ID = "organization_id";
    public static final String DATA_AUTH_PROVIDER = "auth_type";
    public static final String DATA_DIRTY_FLAG = "dirty_flag";
    public static final String DATA_DEPENDENT = "dependent";
    public static final String DATA_VERSION = "version";
    public static final String DATA_HAS_FFQ = "has_ffq";

    public static final int ERROR_USER_NOT_FOUND = 10;
    public static final int ERROR_INVALID_CREDENTIALS = 11;
    public static final int ERROR_PASSWORD_LOGIN_NOT_ALLOWED = 12;
    public static final int ERROR_INVALID_CLIENT = 13;
    public static final int ERROR_AUTHORIZATION_FAILED = 21;
    public static final int ERROR_INVALID_PARAMETER = 20;
    public static final int ERROR_USERNAME_TAKEN = 40;
    public static final int ERROR_PASSWORD_BAD_LENGTH = 41;
    public static final int ERROR_PASSWORD_TOO_SIMPLE = 42;
    public static final int ERROR_USERNAME_DOMAIN_MISMATCH = 43;
    public static final int ERROR_REGISTRATION_INELIGIBLE = 44;
    public static final int ERROR_MISMATCH_INELIGIBLE = 45;

    /**
     * Returned under KEY_ERROR_CODE by addAccount when an account of the type already exists.
     */
    private static final int ERROR_CODE_ONE_ACCOUNT_ALLOWED = 99;

    protected Context mContext;
    private TorsaliaApiAuthenticator mAuthenticator;
    /**
     * Bound to the looper of the thread that builds the authenticator; addAccount posts its toast
     * through it rather than showing it from the calling thread.
     */
    private Handler mHandler = new Handler();

    public BaseAccountAuthenticator(Context context) {
        super(context);
        mContext = context;
        // Fails fast at construction so later casts to TorsaliaAuthApplication cannot fail.
        if (!(context.getApplicationContext() instanceof TorsaliaAuthApplication))
            throw new ClassCastException("Application must implement " + TorsaliaAuthApplication.class.getSimpleName());
        TorsaliaAuthApplication app = (TorsaliaAuthApplication) context.getApplicationContext();
        // A single API authenticator, built from the app's auth API and key, serves both the
        // refresh-token and the Google exchanges.
        mAuthenticator = new TorsaliaApiAuthenticator(app.getAuthApi(), app.getApiKey());
    }

    /**
     * Writes every profile key, storing null for any absent field, so values left from an earlier
     * user are overwritten rather than kept.
     */
    public static void setUserData(Context context, Account account, User user) {
        AccountManager am = AccountManager.get(context);
        am.setUserData(account, DATA_USER_ID, user.id);
        am.setUserData(account, DATA_PICTURE, user.picture);
        am.setUserData(account, DATA_NAME, user.firstName);
        am.setUserData(account, DATA_LAST_NAME, user.lastName);
        // For example, ["profile","cafe-coach"] is stored as "profile,cafe-coach"; a null array
        // stores null, not an empty string.
        am.setUserData(account, DATA_FEATURES, user.features == null ? null : TextUtils.join(",", user.features));
        am.setUserData(account, DATA_PRIMARY_CAFE, user.primaryCafe);
        am.setUserData(account, DATA_ORGANIZATION_ID, user.organizationId);
        am.setUserData(account, DATA_DEPENDENT, user.isDependent);
        // Stores the intro status string as received, not a boolean.
        am.setUserData(account, DATA_HAS_FFQ, user.introFfqStatus);
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options)
            throws NetworkErrorException {
        final Bundle bundle = new Bundle();

        // make sure only one account exists...
        AccountManager am = AccountManager.get(mContext);
        Account[] accounts = am.getAccountsByType(accountType);
        // Any existing account of this type blocks a new one; the bundle then holds an error code
        // and message instead of an intent.
        if (accounts.length > 0) {
            bundle.putInt(AccountManager.KEY_ERROR_CODE, ERROR_CODE_ONE_ACCOUNT_ALLOWED);
            bundle.putString(AccountManager.KEY_ERROR_MESSAGE, mContext.getString(R.string.one_account_allowed));

            // also show the message as a toast
            mHandler.post(() -> Toast.makeText(mContext, R.string.one_account_allowed, Toast.LENGTH_SHORT).show());
        } else {
            // With no account yet, the caller gets an intent for the login activity, flagged as
            // adding a new account.
            final Intent intent = new Intent(mContext, getAuthenticatorActivityClass());
            intent.putExtra(ARG_ACCOUNT_TYPE, accountType);
            intent.putExtra(ARG_AUTH_TYPE, authTokenType);
            intent.putExtra(ARG_IS_ADDING_NEW_ACCOUNT, true);
            // Passing the response lets the activity report the new account back to
            // AccountManager.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        }
        return bundle;
    }

    /**
     * Both addAccount and getAuthToken launch this class, so one override changes the login screen
     * for both flows.
     */
    protected Class getAuthenticatorActivityClass(){
        return AuthenticatorActivity.class;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        // credentials are not verified
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, final String authTokenType, Bundle options) throws NetworkErrorException {
        final AccountManager am = AccountManager.get(mContext);

        // Try to get token
        String authToken = am.peekAuthToken(account, authTokenType);
        // Read up front because it both gates the Google step and is passed to the re-prompt
        // intent.
        String authProvider = am.getUserData(account, DATA_AUTH_PROVIDER);
        // peekAuthToken returns only a cached token and does no network work; null or empty moves
        // on to the next source.
        if (TextUtils.isEmpty(authToken)) {
            // A token left in user data under KEY_AUTHTOKEN is cleared right after reading, so it
            // is used only once.
            authToken = am.getUserData(account, AccountManager.KEY_AUTHTOKEN);
            am.setUserData(account, AccountManager.KEY_AUTHTOKEN, null);
        }

        //If token is empty try to get a new one
        if (TextUtils.isEmpty(authToken)) {
            // The account password holds the refresh token, not a user password.
            final String refreshToken = am.getPassword(account);
            if (!TextUtils.isEmpty(refreshToken)) {
                try {
                    TokenInfo tokenInfo = authenticateWithRefreshToken(refreshToken);
                    authToken = tokenInfo.accessToken;
                    // The refresh token returned with the new access token replaces the stored
                    // one, then the access token is cached under the requested type.
                    am.setPassword(account, tokenInfo.refreshToken);
                    am.setAuthToken(account, authTokenType, authToken);
                } catch (Exception e) {
                    // A 401 as the cause means the refresh token was rejected. It is cleared so
                    // later calls skip this step, and the flow falls through to Google or a
                    // re-prompt. Any other failure ends the request with NetworkErrorException and
                    // shows no prompt.
                    if (e.getCause() instanceof HttpException && ((HttpException) e.getCause()).code() == 401) {
                        am.clearPassword(account);
                        Crashlytics.logException(e);
                    } else {
                        throw new NetworkErrorException();
                    }
                }
            }
        }

        //Try Google authentication if token is still empty
        if (TextUtils.isEmpty(authToken) && AUTH_PROVIDER_GOOGLE.equals(authProvider)) {
            // The account name selects the Google account to sign in silently; null means no auth
            // code was obtained.
            String googleToken = tryGoogleSilentSignIn(account.name);
            if (googleToken != null) {
                try {
                    // The server auth code is exchanged for app tokens. Failures are only logged,
                    // which leaves authToken empty so the re-prompt branch runs.
                    TokenInfo tokenInfo = mAuthenticator.authenticateWithGoogle(googleToken).toBlocking().first();
                    authToken = tokenInfo.accessToken;
                    am.setPassword(account, tokenInfo.refreshToken);
                    am.setAuthToken(account, authTokenType, authToken);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        }

        Bundle bundle = null;
        // On success the caller gets the account name, the account type and the token under the
        // standard AccountManager keys.
        if (!TextUtils.isEmpty(authToken)) {
            bundle = new Bundle();
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            bundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        } else {
            // If we get here, then we couldn't get a token -
            // so we
            // need to re-prompt them for their credentials. We do that by
            // creating
            // an intent to display our AuthenticatorActivity.
            final Intent intent = new Intent(mContext, getAuthenticatorActivityClass());
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            intent.putExtra(ARG_ACCOUNT_NAME, account.name);
            intent.putExtra(ARG_ACCOUNT_TYPE, account.type);
            intent.putExtra(ARG_AUTH_TYPE, authTokenType);
            // The provider, which may be null, lets the login activity resume with the same
            // sign-in method.
            intent.putExtra(ARG_AUTH_PROVIDER, authProvider);
            bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        }

        return bundle;
    }

    /**
     * Blocks the calling thread until the exchange finishes; getAuthToken checks the cause of any
     * exception thrown here for an HTTP 401.
     */
    protected TokenInfo authenticateWithRefreshToken(String refreshToken){
        return  mAuthenticator.authenticateWithRefreshToken(refreshToken).toBlocking().first();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns a Google server auth code for the named account without showing any UI, or null if
     * connecting or signing in fails. It blocks in blockingConnect and then waits up to 20 seconds
     * for the result, so it must not run on the main thread.
     */
    private String tryGoogleSilentSignIn(String accountName){
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestServerAuthCode(GOOGLE_CLIENT_ID)
                .setAccountName(accountName)
                .build();

        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(mContext)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        // A failed connection skips sign-in entirely and returns null.
        if(googleApiClient.blockingConnect().isSuccess()) {
            OptionalPendingResult<GoogleSignInResult> pendingResult = Auth.GoogleSignInApi.silentSignIn(googleApiClient);
            // On timeout, await returns a result that is not successful, so the method returns
            // null.
            GoogleSignInResult result = pendingResult.await(20, TimeUnit.SECONDS);

            if (result.isSuccess()) {
                GoogleSignInAccount googleAccount = result.getSignInAccount();
                // This code, requested for GOOGLE_CLIENT_ID, is what getAuthToken passes to
                // authenticateWithGoogle.
                return googleAccount.getServerAuthCode();
            }
        }

        return null;
    }

}
