/*
 * Runs the single sign-on screen for the subdomain passed in the intent. onCreate shows either the
 * google button or the generic SSO block, then loads the subdomain's login info on an IO thread.
 * bindLoginInfo turns that info into input fields, a header and a login button. The button either
 * registers in the app with the typed field values through authenticate, or opens
 * SSOWebViewActivity for a web login; that login's result comes back in onActivityResult and
 * becomes an SSO authentication. Load or result failures are logged, shown as a generic toast and
 * close the screen.
 */
package com.torsalia.common.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torsalia.common.R;
import com.torsalia.common.api.ResponseError;
import com.torsalia.common.model.LoginInfo;
import com.torsalia.common.util.TorsaliaUtils;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SSOActivity extends BaseAuthenticatorActivity {

    /**
     * Also read directly by isGoogle, which compares it to a fixed value.
     */
    public static final String EXTRA_SUBDOMAIN = "subdomain";

    /**
     * A login call-to-action with exactly this URI means in-app registration from the form fields
     * instead of a web login.
     */
    private static final String AUTH_URI = "/authenticate";

    /**
     * Query parameter on the web login result that, when present, holds the encrypted JSON map of
     * fields.
     */
    private static final String ENCODED_PARAMS = "zparams";

    /**
     * Returned when the user taps the sign-in-existing view, or at once when an account name is
     * already set for the in-app registration flow.
     */
    public static final int RESULT_SIGN_IN_EXISTING = 58;

    public static final int REQUEST_SSO = 63;

    private static final Gson GSON = new Gson();

    /**
     * When the subdomain equals this value, the web view is asked to replace its user agent.
     */
    private static final String VP_DOMAIN = "virginpulse";

    /**
     * Restricted domain used for the google subdomain in place of the base class value.
     */
    private static final String GOOGLE_DOMAIN = "google.com";

    private String mSubdomain;

    private ImageView mLogo;

    private TextView mHeader;

    private ImageButton mLoginButton;

    private View mSignInExisting;

    private ViewGroup mFields;

    private TextView mText;

    /**
     * Kept so onDestroy can drop the pending login info request.
     */
    private Subscription mLoginInfoSubscription;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_sso );
        final Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mLogo = (ImageView) findViewById(R.id.logo);
        mHeader = (TextView) findViewById(R.id.header);
        mLoginButton = (ImageButton) findViewById(R.id.login_sso);
        mText = (TextView) findViewById(R.id.text);
        mFields = (ViewGroup)findViewById(R.id.fields);
        mSignInExisting = findViewById(R.id.sign_in_existing);
        View googleConnect = findViewById(R.id.google_connect);
        View ssoConnect = findViewById(R.id.sso_connect);

        // Null when the extra is missing; isGoogle then returns false, so the generic SSO block is
        // shown.
        mSubdomain = getIntent().getStringExtra( EXTRA_SUBDOMAIN );

        if (isGoogle()) {
            googleConnect.setVisibility(View.VISIBLE);
            ssoConnect.setVisibility(View.GONE);
            googleConnect.setOnClickListener((v)-> connectWithGoogle());
        } else {
            googleConnect.setVisibility(View.GONE);
            ssoConnect.setVisibility(View.VISIBLE);
        }

        // The result arrives on the main thread because bindLoginInfo touches views; any failure
        // closes the screen with a generic toast. It is dropped when the screen is destroyed.
        mLoginInfoSubscription = mAuthApi.getLoginInfo( mSubdomain )
                .subscribeOn( Schedulers.io() )
                .observeOn( AndroidSchedulers.mainThread() )
                .subscribe(
                        loginInfo -> bindLoginInfo(loginInfo),
                        throwable -> finishWithError(throwable)
                );

        mSignInExisting.setOnClickListener((v) -> {
            setResult(RESULT_SIGN_IN_EXISTING);
            finish();
        });

        TextView regAgreement = (TextView) findViewById(R.id.registration_agreement);
        regAgreement.setMovementMethod( LinkMovementMethod.getInstance() );
        regAgreement.setText( mRegAgreement );
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops bindLoginInfo or finishWithError from running against a destroyed
        // activity.
        mLoginInfoSubscription.unsubscribe();
        super.onDestroy();
    }

    protected boolean isGoogle(){
        // Compares the raw extra exactly, so a null or differently cased value gives false.
        return "google".equals(getIntent().getStringExtra( EXTRA_SUBDOMAIN ));
    }

    @Override
    protected String getRestrictedDomain() {
        return isGoogle()? GOOGLE_DOMAIN : super.getRestrictedDomain();
    }

    /**
     * Builds the form values keyed by each field's tag, which bindLoginInfo sets to the field id.
     * Every child of mFields must be an EditText with a String tag, or the casts throw; with
     * duplicate ids the later field wins. Example: fields with ids user and pass filled with u1
     * and p1 give {user=u1, pass=p1}.
     */
    public Map<String, String> getFieldData() {
        Map<String,String> fieldData = new HashMap<>(mFields.getChildCount());
        for (int i = 0; i < mFields.getChildCount(); i++) {
            EditText et = (EditText)mFields.getChildAt(i);
            fieldData.put((String)et.getTag(), et.getText().toString());
        }
        return fieldData;
    }


    /**
     * Fills the screen from the loaded login info in three independent parts: form fields, header,
     * and login call-to-action. Any part that is null is skipped and leaves its views in their
     * layout state.
     */
    final void bindLoginInfo(LoginInfo loginInfo ) {
        LoginInfo.Field[] fields = loginInfo.fields;
        if (fields != null && fields.length > 0){
            // Ends as the last field added; the non-empty check guarantees it is set before the
            // code after the loop uses it.
            EditText et = null;
            mFields.setVisibility( View.VISIBLE );
            for (LoginInfo.Field field : fields){
                et = new EditText(this);
                et.setHint(field.hint);
                et.setTag(field.id);
                et.setSingleLine(true);
                et.setLines(1);
                // Each field moves focus to the next one; the last one is switched to DONE after
                // the loop.
                et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                // Password takes precedence if a field reports both; any other field keeps the
                // default input type.
                if (field.isPassword()){
                    et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                else if (field.isEmail()) {
                    et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                }
                mFields.addView(et);
            }

            // The last field submits the form
            et.setImeOptions(EditorInfo.IME_ACTION_DONE);
            et.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Pressing done on the keyboard acts exactly like tapping the login button,
                    // whichever listener the call-to-action gave it.
                    mLoginButton.performClick();
                    return true;
                }
                return false;
            });
        }

        LoginInfo.Data headerLoginInfo = loginInfo.header;

        if (headerLoginInfo != null){
            if (headerLoginInfo.icon != null){
                mImageLoader.loadImage(headerLoginInfo.icon, mLogo, 0, false);
            }
            else {
                mLogo.setVisibility(View.GONE);
            }

            if (headerLoginInfo.text != null){
                mHeader.setText(headerLoginInfo.text);
            }
            else {
                mHeader.setVisibility( View.GONE );
            }
        }

        final LoginInfo.Data cta = loginInfo.loginCta;

        if (cta != null){
            // An icon replaces the button image; the text is shown only when there is no icon.
            if (cta.icon != null) {
                mImageLoader.loadImage( cta.icon, mLoginButton, 0, false );
            }
            else if (cta.text != null){
                mText.setText(cta.text);
            }

            if (cta.uri != null) {
                if (AUTH_URI.equals(cta.uri)){
                    mLoginButton.setOnClickListener((v) -> {
                        // Registration uses whatever the fields hold at click time, read through
                        // getFieldData.
                        authenticate(mAuthenticator.registerUser( mSubdomain, getFieldData() ), mSubdomain, 0);
                    });
                    mSignInExisting.setVisibility( View.VISIBLE );

                    // mAccountName comes from the base class; when it is already set, the screen
                    // closes right away with RESULT_SIGN_IN_EXISTING, before the user can
                    // register.
                    if (mAccountName != null){
                        setResult(RESULT_SIGN_IN_EXISTING);
                        finish();
                    }
                }
                else {
                    // Any other URI is opened in the web view; the intent is built once and reused
                    // for every click.
                    final Intent i = new Intent( this, SSOWebViewActivity.class );
                    if (VP_DOMAIN.equals(mSubdomain)) {
                        i.putExtra(SSOWebViewActivity.EXTRA_HIDE_UA, true);
                    }
                    i.setData( Uri.parse(cta.uri) );

                    mLoginButton.setOnClickListener((v) -> {
                        startActivityForResult(i, REQUEST_SSO);
                    });
                }
            }
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        try {
            if (requestCode == REQUEST_SSO && resultCode == RESULT_OK) {
                Map<String, String> fields = null;
                String params = data.getData().getQueryParameter( ENCODED_PARAMS );
                if ( params != null){
                    params = TorsaliaUtils.decrypt( params, getAuthApplication().getSamlKey() );
                    fields = GSON.fromJson( params, new TypeToken<Map<String,String>>(){}.getType() );
                }
                else {
                    fields = TorsaliaUtils.getQueryMap( data.getData() );
                }
                authenticate( mAuthenticator.authenticateSSO( mSubdomain, fields ), mSubdomain, 0 );
            }
        } catch ( Exception e ) {
            finishWithError(e);
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected( item );
        }
    }

    @Override
    protected void onError(int requestCode, Throwable error) {
        ResponseError.showMessage(this, error, R.string.error_generic);
    }

    @Override
    public void finish(){
        finishWithoutCallbacks();
    }

    /**
     * Shared by the login info failure and the result handling failure: reports the throwable to
     * Crashlytics, shows the generic error toast and closes the screen.
     */
    public void finishWithError(Throwable throwable){
        Crashlytics.logException( throwable );

        Toast.makeText( getBaseContext(), R.string.error_generic, Toast.LENGTH_SHORT ).show();

        finish();
    }
}
