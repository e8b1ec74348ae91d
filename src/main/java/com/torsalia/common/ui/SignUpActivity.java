/*
 * Shows a registration form for email, password, first name and last name, validates it on the
 * device, and passes a registration request to the inherited authenticate() call. The Done key on
 * the password field and the submit button both route through onSubmit(). Server errors with known
 * codes appear under the matching field, and the rest are logged and shown as a message. The
 * agreement text is made tappable so that its links respond.
 */
package com.torsalia.common.ui;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.torsalia.common.R;
import com.torsalia.common.api.ResponseError;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.common.util.ZTextUtils;

public class SignUpActivity extends BaseAuthenticatorActivity {

    private TextInputLayout mEmail;
    private TextInputLayout mPassword;
    private TextInputLayout mFirstName;
    private TextInputLayout mLastName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ((ImageView) findViewById(R.id.logo)).setImageResource(getAuthApplication().getLogo());

        mEmail = (TextInputLayout) findViewById(R.id.email);
        mPassword = (TextInputLayout) findViewById(R.id.password);
        mFirstName = (TextInputLayout) findViewById(R.id.first_name);
        mLastName = (TextInputLayout) findViewById(R.id.last_name);
        mPassword.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            switch(actionId & EditorInfo.IME_MASK_ACTION) {
                case EditorInfo.IME_ACTION_DONE:
                    onSubmit();
                    break;
            }
            return false;
        });

        // LinkMovementMethod makes any link spans in mRegAgreement respond to taps. Plain text
        // without spans shows no links.
        TextView regAgreement = (TextView) findViewById(R.id.registration_agreement);
        regAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        regAgreement.setText(mRegAgreement);

        findViewById(R.id.submit).setOnClickListener(view -> {
            onSubmit();
        });
    }

    public void onSubmit() {
        if(validate()) {
            // Runs only after validation passes; the same "torsalia" tag and request code 0 as
            // sign-in are used.
            authenticate(mAuthenticator.registerUser(mEmail.getEditText().getText().toString(),
                    mPassword.getEditText().getText().toString(),
                    mFirstName.getEditText().getText().toString(),
                    mLastName.getEditText().getText().toString()), "torsalia", 0);
        }
    }

    @Override
    protected void onError(int requestCode, Throwable e) {
        // Field-level codes are not logged. For example, code 42 only puts the server text under
        // the password field. Any other code is logged to Crashlytics and handed to showMessage
        // along with error_generic.
        final ResponseError error = ResponseError.from(e);
        // 41 and 42 are password errors, 40 is an email error
        if(error.code == 41 || error.code == 42) {
            this.mPassword.setError(error.text);
        } else if(error.code == 40) {
            this.mEmail.setError(error.text);
        } else {
            Crashlytics.logException(e);
            error.showMessage(this, R.string.error_generic);
        }
    }

    private boolean validate() {
        // All four fields are cleared first and every check runs, so one tap can flag several
        // fields at once.
        ZTextUtils.clearErrors(mEmail, mPassword, mFirstName, mLastName);

        boolean valid = true;
        if(!AuthUtils.isValidEmail(mEmail.getEditText().getText().toString())) {
            mEmail.setError(getString(R.string.invalid_email));
            valid = false;
        }

        // The password only has to be non-empty, and no length rule is applied on the device.
        if(TextUtils.isEmpty(mPassword.getEditText().getText())) {
            mPassword.setError(getString(R.string.empty_password));
            valid = false;
        }

        // Names need at least two characters and are not trimmed: "A" fails, "Al" passes, and two
        // spaces also pass.
        if(mFirstName.getEditText().getText().length() < 2) {
            mFirstName.setError(getString(R.string.first_name_length));
            valid = false;
        }

        if(mLastName.getEditText().getText().length() < 2) {
            mLastName.setError(getString(R.string.last_name_length));
            valid = false;
        }

        return valid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow closes the form instead of navigating to a parent activity.
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void finish() {
        // Both finish() and the Up arrow end through finishWithoutCallbacks.
        finishWithoutCallbacks();
    }
}
