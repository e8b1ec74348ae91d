package com.torsalia.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsalia.common.R;
import com.torsalia.common.api.ResponseError;
import com.torsalia.common.model.Organization;

/**
 * Entry screen offering Google, password sign-in and sign-up, plus SSO when the launching intent
 * names another provider or an organization is picked.
 */
public class AuthenticatorActivity extends BaseAuthenticatorActivity implements OrganizationPicker.Callback {
    // handle results of signin OR signup successfully
    private static final int REQUEST_AUTH_LOGIN = 8643;
    private static final int REQUEST_AUTH_REGISTER = 235;

    private static final int REQUEST_SSO = 9723;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        findViewById(R.id.google_connect).setOnClickListener(v -> connectWithGoogle());
        findViewById(R.id.sign_in).setOnClickListener(v -> signIn());
        findViewById(R.id.sign_up).setOnClickListener(v -> signUp());

        ((ImageView) findViewById(R.id.background)).setImageResource(getAuthApplication().getBackground());
        ((ImageView) findViewById(R.id.logo)).setImageResource(getAuthApplication().getLogo());
        ((TextView) findViewById(R.id.intro)).setText(getAuthApplication().getSubtitle());

        String authProvider = getIntent().getStringExtra(ARG_AUTH_PROVIDER);

        // A provider extra skips the choice screen: "torsalia" and "google" map to their flows, any
        // other non-null value is treated as an SSO subdomain; null leaves the screen waiting for
        // a tap.
        if ("torsalia".equals(authProvider)) {
            signIn();
        } else if ("google".equals(authProvider)) {
            connectWithGoogle();
        } else if (authProvider != null) {
            startSSOActivity(authProvider);
        }
    }

    @Override
    public void onOrganizationSelected(Organization org) {
        startSSOActivity(org.subdomain);
    }

    /**
     * The caller's extras are copied so the SSO screen sees the same account name, type and auth
     * type as this one.
     */
    private void startSSOActivity(String subdomain) {
        Intent intent = new Intent(this, SSOActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra(SSOActivity.EXTRA_SUBDOMAIN, subdomain);
        startActivityForResult(intent, REQUEST_SSO);
    }

    @Override
    protected void onError(int requestCode, Throwable error) {
        ResponseError.showMessage(this, error, R.string.error_generic);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes must stay distinct from each other and from the base class's Google code, which
        // the super call above handles first.
        switch (requestCode) {
            // because we are starting the activity with result,
            // we can do whatever we want with the result here, i.e.:
            case REQUEST_AUTH_LOGIN:
            // Sign-in and sign-up return the finished account intent; any non-OK result just
            // leaves this screen open.
            case REQUEST_AUTH_REGISTER: {
                // send back the result passed by our child activities
                if (resultCode == RESULT_OK) {
                    onAccountCreated(data);
                }
                break;
            }

            // A result code of 58 from the SSO screen falls back to password sign-in; other non-OK
            // codes keep this screen open.
            case REQUEST_SSO: {
                if (resultCode == RESULT_OK) {
                    onAccountCreated(data);
                } else if (resultCode == SSOActivity.RESULT_SIGN_IN_EXISTING) {
                    // SSO asked for a regular sign-in instead
                    signIn();
                }
                break;
            }
        }
    }

    public void signIn() {
        Intent intent = new Intent(this, SignInActivity.class);
        // Forwarding the original extras keeps the adding-new-account flag and account name for
        // the child screen.
        intent.putExtras(getIntent());
        startActivityForResult(intent, REQUEST_AUTH_LOGIN);
    }

    public void signUp() {
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtras(getIntent());
        startActivityForResult(intent, REQUEST_AUTH_REGISTER);
    }
}
