/*
 * Base screen for adding or refreshing an account of the app's account type: onCreate sets up the
 * shared API, AccountManager and Google sign-in state, and later flows turn a token request into a
 * stored Android account. A flow calls authenticate with an Observable of TokenInfo. On an io
 * thread the token is paired with the fetched User, and createAccount writes both into
 * AccountManager. Back on the main thread, onAccountCreated hands the result to the account
 * framework and finishes. Google sign-in joins this path through connectWithGoogle and the
 * REQUEST_AUTH_GOOGLE result. Subclasses supply onError and may limit Google accounts through
 * getRestrictedDomain.
 */
package com.torsalia.common.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.phrase.Phrase;
import com.torsalia.common.R;
import com.torsalia.common.TorsaliaAuthApplication;
import com.torsalia.common.api.TorsaliaApiAuthenticator;
import com.torsalia.common.api.TorsaliaAuthApi;
import com.torsalia.common.image.ImageLoader;
import com.torsalia.common.model.TokenInfo;
import com.torsalia.common.model.User;
import com.torsalia.common.sync.BaseAccountAuthenticator;
import com.torsalia.common.util.ZTextUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class BaseAuthenticatorActivity extends AccountAuthenticatorActivity implements GoogleApiClient.OnConnectionFailedListener, AuthenticatorActivityConstants {
    public static final int NOTIFICATION_ID = 77654;

    private static final int REQUEST_AUTH_GOOGLE = 0x22;

    protected AccountManager mAccountManager;

    protected String mAuthTokenType;
    protected TorsaliaAuthApi mAuthApi;
    protected TorsaliaApiAuthenticator mAuthenticator;

    protected String mAccountName;
    protected Uri mHost;

    protected String mAccountType;

    protected ImageLoader mImageLoader;
    protected CharSequence mRegAgreement;
    protected GoogleApiClient mGoogleApiClient;

    protected TorsaliaAuthApplication getAuthApplication() {
        return (TorsaliaAuthApplication) getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before any cast so that a wrong Application class fails with a message naming
        // the required interface.
        if (!(getApplication() instanceof TorsaliaAuthApplication)) {
            throw new ClassCastException("Application must implement " + TorsaliaAuthApplication.class.getSimpleName());
        }

        TorsaliaAuthApplication app = getAuthApplication();
        mAuthApi = app.getAuthApi();
        mAccountType = app.getAccountType();
        mAuthenticator = new TorsaliaApiAuthenticator(mAuthApi, app.getApiKey());
        mAccountManager = AccountManager.get(getBaseContext());
        // A missing auth-type extra yields an empty token type rather than null.
        mAuthTokenType = getIntent().getExtras().getString(ARG_AUTH_TYPE, "");
        mImageLoader = app.getImageLoader();
        mAccountName = getIntent().getStringExtra(ARG_ACCOUNT_NAME);

        mHost = app.getHost();
        // Builds the agreement text by filling three placeholders with links under mHost, for
        // example the terms link is mHost with its path replaced by "terms".
        mRegAgreement = Phrase.from(this, R.string.registration_agreement)
                .put("terms_of_service", ZTextUtils.linkify(this, R.string.terms_of_service, mHost.buildUpon().path("terms").build().toString()))
                .put("privacy_policy", ZTextUtils.linkify(this, R.string.privacy_policy, mHost.buildUpon().path("privacy").build().toString()))
                .put("disclaimer", ZTextUtils.linkify(this, R.string.disclaimer, mHost.buildUpon().path("disclaimer").build().toString()))
                .format();

        String domain = getRestrictedDomain();

        // The server auth code requested here for the shared client id is what
        // authenticateWithGoogle later exchanges for tokens.
        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestServerAuthCode(BaseAccountAuthenticator.GOOGLE_CLIENT_ID);
        // An empty or null domain leaves the account chooser unrestricted; a preset account name
        // preselects that Google account.
        if (!TextUtils.isEmpty(domain)) {
            gsoBuilder.setHostedDomain(getRestrictedDomain());
        }
        if (!TextUtils.isEmpty(mAccountName)) {
            gsoBuilder.setAccountName(mAccountName);
        }
        // enableAutoManage connects and disconnects the client with this activity's lifecycle and
        // reports failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gsoBuilder.build())
                .build();
    }

    /**
     * Hook for subclasses to limit Google sign-in to one hosted domain; null means no limit.
     */
    protected String getRestrictedDomain() {
        return null;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AUTH_GOOGLE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                // Clears the cached Google sign-in once the auth code is in hand, so a later
                // connectWithGoogle starts from account selection again.
                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                // Passes request code 0, so onError receives 0 for Google failures.
                authenticate(mAuthenticator.authenticateWithGoogle(acct.getServerAuthCode()), "google", 0);
            } else {
                // When the failed status carries no message, the generic error string is shown
                // instead.
                String status = result.getStatus().getStatusMessage();
                if (TextUtils.isEmpty(status)) {
                    status = getString(R.string.error_generic);
                }
                Toast.makeText(this, status, Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void connectWithGoogle() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, REQUEST_AUTH_GOOGLE);
    }

    protected void authenticate(Observable<TokenInfo> api, String authType, int requestCode) {
        ProgressDialogFragment.showDialog(getSupportFragmentManager(), "loading");
        // flatMap's second argument pairs each token with the user fetched using it, so
        // createAccount gets both; everything up to subscribe runs on the io scheduler, which lets
        // createAccount block on AccountManager calls.
        api.flatMap((TokenInfo tokenInfo) -> mAuthApi.getUserInfo("Bearer " + tokenInfo.accessToken), Pair::create)
                .map((info) -> createAccount(info.first, info.second, authType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> onAccountCreated(result),
                        (e) -> {
                            // Only the error path dismisses the progress dialog here; success
                            // leads to onAccountCreated, which finishes the activity.
                            ProgressDialogFragment.dismissDialog(getSupportFragmentManager(), "loading");
                            onError(requestCode, e);
                        });
    }

    /**
     * Stores the signed-in user in AccountManager and returns the result Intent. If the intent
     * named account "a" but the server returns user "b", account "a" is removed first and "b" is
     * added as new; if no account name was given, only ARG_IS_ADDING_NEW_ACCOUNT causes an add.
     */
    private Intent createAccount(TokenInfo tokenInfo, User user, String authType) {
        boolean newAccount = false;
        if (mAccountName != null && !mAccountName.equals(user.getAccountName())) {
            newAccount = true;
            try {
                // getResult blocks until removal completes, so the old account is gone before the
                // new one is added; a failure is logged and the flow continues.
                mAccountManager.removeAccount(new Account(mAccountName, mAccountType), null, null).getResult();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        final Account account = new Account(user.getAccountName(), mAccountType);

        // Set the account authenticated by the Authentication Service
        final Intent result = new Intent();
        result.putExtra(AccountManager.KEY_ACCOUNT_NAME, user.getAccountName());
        result.putExtra(AccountManager.KEY_ACCOUNT_TYPE, mAccountType);
        result.putExtra(AccountManager.KEY_AUTHTOKEN, tokenInfo.accessToken);

        // Only needs to be called for the first time the account is set up, or for a different
        // user whose account was just made in place of the old one.
        if (newAccount || getIntent().getBooleanExtra(ARG_IS_ADDING_NEW_ACCOUNT, false)) {
            final Bundle data = new Bundle();
            data.putString(ARG_AUTH_TYPE, authType);
            // addAccountExplicitly must precede setAuthToken, since a token is only stored for an
            // account that exists; auth type is recorded in the account's data bundle.
            mAccountManager.addAccountExplicitly(account, null, data);
            mAccountManager.setAuthToken(account, mAuthTokenType, tokenInfo.accessToken);
        }
        // The refresh token is kept as the account password, and the access token is also copied
        // into user data under KEY_AUTHTOKEN.
        mAccountManager.setPassword(account, tokenInfo.refreshToken);
        BaseAccountAuthenticator.setUserData(this, account, user);
        mAccountManager.setUserData(account, AccountManager.KEY_AUTHTOKEN, tokenInfo.accessToken);
        mAccountManager.setUserData(account, "version", "2");

        return result;
    }

    /**
     * Also receives results forwarded by subclasses from their child screens; the extras become
     * the account framework's response before the activity closes with RESULT_OK.
     */
    protected void onAccountCreated(Intent result) {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        setAccountAuthenticatorResult(result.getExtras());
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Receives the request code given to authenticate, letting subclasses tell flows apart.
     */
    protected abstract void onError(int requestCode, Throwable error);
}
