/*
 * Shows an email and password form, checks both fields on the device and, when they pass, hands a
 * password sign-in request to the inherited authenticate() call. The Done key on the password
 * field and the submit button both go through onSubmit(), so validation always runs before any
 * request. The email field is prefilled from the ARG_ACCOUNT_NAME extra. The forgot-password link
 * opens /auth/recover on mHost.
 */
package com.torsalia.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.torsalia.common.R;
import com.torsalia.common.api.ResponseError;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.common.util.ZTextUtils;

public class SignInActivity extends BaseAuthenticatorActivity {
    private TextInputLayout mEmail;
    private TextInputLayout mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.torsalia.common.R.layout.activity_sign_in);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mEmail = (TextInputLayout) findViewById(R.id.email);
        mPassword = (TextInputLayout) findViewById(R.id.password);
        // Only the action bits of actionId are compared. Returning false lets the framework's
        // default Done handling run as well.
        mPassword.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            switch(actionId & EditorInfo.IME_MASK_ACTION) {
                case EditorInfo.IME_ACTION_DONE:
                    onSubmit();
                    break;
            }
            return false;
        });


        // path() replaces the path of mHost with /auth/recover and keeps its scheme and host. The
        // intent is built once and reused on every tap.
        final Intent recoverIntent = new Intent(Intent.ACTION_VIEW,
                mHost.buildUpon()
                    .path("/auth/recover")
                    .build());
        findViewById(R.id.forgot_password).setOnClickListener(view -> startActivity(recoverIntent));

        // With no extra, getStringExtra gives null, and setText(null) leaves the field empty.
        String accountName = getIntent().getStringExtra(ARG_ACCOUNT_NAME);
        mEmail.getEditText().setText(accountName);
        ((ImageView) findViewById(R.id.logo)).setImageResource(getAuthApplication().getLogo());

        findViewById(R.id.submit).setOnClickListener(view -> {
            onSubmit();
        });
    }

    public void onSubmit() {
        if(validate()) {
            // Runs only when both fields pass validate(); the request goes to authenticate() with
            // the "torsalia" tag and request code 0.
            authenticate(mAuthenticator.authenticateWithPassword(mEmail.getEditText().getText().toString(),
                    mPassword.getEditText().getText().toString()), "torsalia", 0);
        }
    }

    @Override
    protected void onError(int requestCode, Throwable e) {
        // Every failure is logged. The server text is shown only for an API error with non-empty
        // text, so any other error, including an API error with empty text, shows error_generic.
        final ResponseError error = ResponseError.from(e);
        Crashlytics.logException(e);

        final String message = error.isApiError() && !TextUtils.isEmpty(error.text) ? error.text : getString(R.string.error_generic);
        Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
    }

    private boolean validate() {
        // Clearing first removes messages left from an earlier attempt. The checks below never
        // stop early, so an empty email and an empty password both get an error in one pass and
        // the result is false.
        ZTextUtils.clearErrors(mEmail, mPassword);

        boolean valid = true;
        if(!AuthUtils.isValidEmail(mEmail.getEditText().getText().toString())) {
            mEmail.setError(getString(R.string.invalid_email));
            valid = false;
        }

        if(TextUtils.isEmpty(mPassword.getEditText().getText())) {
            mPassword.setError(getString(R.string.empty_password));
            valid = false;
        }

        return valid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Routing finish() through finishWithoutCallbacks means the Up arrow and every other finish()
     * call end the same way.
     */
    @Override
    public void finish() {
        finishWithoutCallbacks();
    }



}
