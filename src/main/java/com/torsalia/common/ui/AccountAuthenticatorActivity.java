package com.torsalia.common.ui;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The framework's AccountAuthenticatorActivity on AppCompatActivity: finish() answers the
 * AccountManager response with the result set here, or with a cancel when none was set.
 */
public class AccountAuthenticatorActivity extends AppCompatActivity {
    private AccountAuthenticatorResponse mAccountAuthenticatorResponse;
    private Bundle mResultBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when AccountManager did not start this screen. In that case finish() just closes.
        mAccountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (mAccountAuthenticatorResponse != null) {
            // Tells AccountManager the request is still pending while this screen is open.
            mAccountAuthenticatorResponse.onRequestContinued();
        }
    }

    /**
     * The result is only sent at finish(). A later call overwrites an earlier result.
     */
    public final void setAccountAuthenticatorResult(Bundle result) {
        mResultBundle = result;
    }

    @Override
    public void finish() {
        if (mAccountAuthenticatorResponse != null) {
            if (mResultBundle != null) {
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            } else {
                mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Cleared so that a second finish() never answers the response twice.
            mAccountAuthenticatorResponse = null;
        }
        super.finish();
    }

    /**
     * Closes without answering the response, for screens started by the one that answers it.
     */
    public void finishWithoutCallbacks() {
        super.finish();
    }
}
