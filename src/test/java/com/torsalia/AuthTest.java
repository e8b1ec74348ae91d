/*
 * Runs the sign-in flows end to end under Robolectric, against a local server that is started on
 * port 8484 before each test and stopped after it. Tests drive the real screens by typing into
 * fields and clicking, use Host to launch the app and to step to the next activity, and check the
 * resulting accounts, user data and tokens through AccountManager and the auth API. Background
 * work is awaited by polling with until. The results of closed screens are passed back by hand
 * with answer.
 */
package com.torsalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.android.gms.common.api.Status;
import com.torsalia.common.TorsaliaAuthApplication;
import com.torsalia.common.api.TorsaliaApiAuthenticator;
import com.torsalia.common.api.TorsaliaAuthApi;
import com.torsalia.common.model.TokenInfo;
import com.torsalia.common.model.User;
import com.torsalia.common.sync.BaseAccountAuthenticator;
import com.torsalia.common.ui.AuthenticatorActivity;
import com.torsalia.common.ui.SSOActivity;
import com.torsalia.common.ui.SSOWebViewActivity;
import com.torsalia.common.ui.SignInActivity;
import com.torsalia.common.ui.SignUpActivity;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.server.TorsaliaServer;
import com.torsalia.ui.DashboardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/**
 * The shared sign-in jobs through the app's own screens, its authenticator and the backend
 * stand-in. Host neither goes back nor delivers activity results: where a screen closes, the
 * tests hand its result to the screen below as Android does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.AccountManagerShadow.class, Host.ContentResolverShadow.class})
public class AuthTest {
    // Every account lookup in these tests filters by this type.
    private static final String TYPE = "com.torsalia";
    // Must match the port given to TorsaliaServer.start, because the web view URLs checked below
    // are built on it.
    private static final String HOST = "http://127.0.0.1:8484";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final AccountManager mAccountManager = AccountManager.get(mApp);
    private final TorsaliaAuthApi mAuthApi = ((TorsaliaAuthApplication) mApp).getAuthApi();
    // Calls the server directly, outside the screens: it registers users and proves that a stored
    // refresh token is still accepted.
    private final TorsaliaApiAuthenticator mAuthenticator =
            new TorsaliaApiAuthenticator(mAuthApi, ((TorsaliaAuthApplication) mApp).getApiKey());
    private TorsaliaServer mServer;

    @Before
    public void setUp() {
        // Stopped in tearDown, so the port is free for the next test.
        mServer = TorsaliaServer.start(8484);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void passwordSignInMakesAccountAndDashboardTakesItUp() {
        // The id from the registration's own token is the reference that the stored token and user
        // data are later compared with.
        String userId = userOf(register("ann@example.com").accessToken).id;
        Activity auth = Host.launch();

        auth.findViewById(R.id.sign_in).performClick();
        Activity signIn = Host.step();
        // The server's own text tells of a wrong password.
        type(signIn, R.id.email, "ann@example.com");
        type(signIn, R.id.password, "greens43");
        signIn.findViewById(R.id.submit).performClick();
        // Polls until the refusal toast shows. No account may exist after a wrong password.
        until(() -> "Wrong email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, mAccountManager.getAccountsByType(TYPE).length);

        signIn(signIn, "greens42");
        // The sign-in screen has closed. Its result goes to the entry screen, which must then
        // finish.
        answer(auth, signIn);
        assertTrue(auth.isFinishing());
        Account ann = account();
        assertEquals("ann@example.com", ann.name);
        // peekAuthToken reads the stored token without asking the server. Resolving it to the
        // registered id shows that the token belongs to this user.
        assertEquals(userId, userOf(mAccountManager.peekAuthToken(ann, "")).id);
        assertEquals(userId, mAccountManager.getUserData(ann, "user_id"));
        assertEquals("Ann", mAccountManager.getUserData(ann, "name"));
        assertEquals("torsalia", mAccountManager.getUserData(ann, "auth_type"));
        // The refresh token is kept as the password.
        assertNotNull(mAuthenticator.authenticateWithRefreshToken(mAccountManager.getPassword(ann)).toBlocking().first());

        // The launcher screen that asked for the account starts the app again.
        assertTrue(Host.step() instanceof DashboardActivity);
        assertEquals(ann, AuthUtils.getActiveAccount(mApp));
    }

    @Test
    public void signUpErrorsLandOnTheirFieldsAndValidSignUpMakesAccount() {
        register("ann@example.com");
        Activity auth = Host.launch();
        auth.findViewById(R.id.sign_up).performClick();
        Activity signUp = Host.step();
        assertTrue(signUp instanceof SignUpActivity);
        type(signUp, R.id.first_name, "Bea");
        type(signUp, R.id.last_name, "Lin");

        // Each call keeps the names, changes email and password, submits, and returns the error
        // shown on the given field.
        assertEquals("This email is already registered", signUpError(signUp, "ann@example.com", "greens42", R.id.email));
        assertEquals("Passwords need at least 8 characters", signUpError(signUp, "bea@example.com", "kale1", R.id.password));
        // The earlier email error is cleared when the form is submitted again with a new email.
        assertNull(field(signUp, R.id.email).getError());
        assertEquals("Passwords need both letters and numbers", signUpError(signUp, "bea@example.com", "kalekale", R.id.password));

        // Nine characters mixing letters and a digit pass both password rules shown above.
        type(signUp, R.id.password, "kalekale1");
        signUp.findViewById(R.id.submit).performClick();
        until(signUp::isFinishing);
        answer(auth, signUp);
        assertTrue(auth.isFinishing());
        Account bea = account();
        assertEquals("bea@example.com", bea.name);
        assertEquals("Lin", mAccountManager.getUserData(bea, "last_name"));
        // The first name typed into the form comes back from the server through the stored token.
        assertEquals("Bea", userOf(mAccountManager.peekAuthToken(bea, "")).firstName);
    }

    @Test
    public void organizationWithFieldsSignsInThroughAuthenticate() {
        Activity auth = Host.launch();
        Activity sso = pick(auth, "Acme");
        ViewGroup fields = (ViewGroup) sso.findViewById(R.id.fields);
        // The organization's sign-in fields are built from a server answer. Two are expected, and
        // they are found by their tags.
        until(() -> fields.getChildCount() == 2);
        ((EditText) fields.findViewWithTag("username")).setText("ann@example.com");
        ((EditText) fields.findViewWithTag("password")).setText("greens42");
        sso.findViewById(R.id.login_sso).performClick();
        // The server refuses an email outside the organization's domain, and the screen stays
        // open.
        until(() -> "Use your @acme.example email address".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sso.isFinishing());

        ((EditText) fields.findViewWithTag("username")).setText("ann@acme.example");
        sso.findViewById(R.id.login_sso).performClick();
        until(sso::isFinishing);
        answer(auth, sso);
        assertTrue(auth.isFinishing());
        Account ann = account();
        assertEquals("ann@acme.example", ann.name);
        assertEquals("acme", mAccountManager.getUserData(ann, "auth_type"));
        // The organization id given by the server is stored as text in user data.
        assertEquals("2", mAccountManager.getUserData(ann, "organization_id"));
    }

    @Test
    public void organizationWebPageSignsInWithItsLoginRedirect() {
        Activity auth = Host.launch();
        Activity sso = pick(auth, "Borealis");
        // The button is wired only once the organization's details have loaded.
        until(() -> sso.findViewById(R.id.login_sso).hasOnClickListeners());
        // The organization's button shows its icon.
        until(() -> ((ImageButton) sso.findViewById(R.id.login_sso)).getDrawable() != null);
        sso.findViewById(R.id.login_sso).performClick();
        Activity page = Host.step();
        assertTrue(page instanceof SSOWebViewActivity);
        WebView webView = (WebView) page.findViewById(R.id.web_view);
        // The page is loaded from the app host under the organization's path.
        assertEquals(HOST + "/sso/borealis", shadowOf(webView).getLastLoadedUrl());

        // The page's form ends at /login on the app host; elsewhere the web view goes on.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A URL on another host returns false, so the web view keeps loading and the page stays
        // open.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://borealis.example/login?email=bo%40borealis.example"));
        assertFalse(page.isFinishing());
        // A /login URL on the app host is taken over. Its query carries the email and names that
        // the new account shows below.
        assertTrue(client.shouldOverrideUrlLoading(webView,
                HOST + "/login?email=bo%40borealis.example&first_name=Bo&last_name=Ray"));
        // Two hand-offs: the page's result goes to the organization screen, which finishes and
        // then passes its own result to the entry screen.
        answer(sso, page);
        until(sso::isFinishing);
        answer(auth, sso);
        assertTrue(auth.isFinishing());
        Account bo = account();
        assertEquals("bo@borealis.example", bo.name);
        assertEquals("borealis", mAccountManager.getUserData(bo, "auth_type"));
        assertEquals("Bo", mAccountManager.getUserData(bo, "name"));
    }

    @Test
    public void googleScreenFailingShowsErrorAndMakesNoAccount() {
        Activity auth = Host.launch();
        // Android starts only the activities a manifest declares.
        shadowOf(mApp).checkActivities(true);
        auth.findViewById(R.id.google_connect).performClick();
        // Google's screen is not on this machine: its answer is given here.
        Host.step();
        // peek reads the pending request without removing it, so the reply can be sent back for
        // that same intent.
        Intent google = shadowOf(auth).peekNextStartedActivityForResult().intent;
        shadowOf(auth).receiveResult(google, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", new Status(12501 /* sign-in cancelled */)));
        // A cancelled status gives the generic error, and the entry screen stays open.
        assertEquals(mApp.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isFinishing());
        assertEquals(0, mAccountManager.getAccountsByType(TYPE).length);
    }

    @Test
    public void secondAccountIsRefused() {
        addAccount("ann@example.com", true);
        Activity dashboard = Host.launch();
        // With an account already present, the future returned by addAccount fails, and getResult
        // rethrows the authenticator's refusal with its message.
        AuthenticatorException refused = assertThrows(AuthenticatorException.class, () ->
                mAccountManager.addAccount(TYPE, null, null, null, dashboard, null, null).getResult());
        assertEquals(mApp.getString(R.string.one_account_allowed), refused.getMessage());
        // The refusal also shows as a toast. The step after that brings the dashboard back.
        Host.step();
        assertEquals(mApp.getString(R.string.one_account_allowed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, mAccountManager.getAccountsByType(TYPE).length);
        assertTrue(Host.step() instanceof DashboardActivity);
    }

    @Test
    public void refreshTokenAloneGetsRotatedTokens() {
        Account ann = addAccount("ann@example.com", false);
        // The server has ended the session of the stored access token.
        mAccountManager.setAuthToken(ann, "", "ended");
        // The dashboard's first sync asks AccountManager for a token.
        Host.launch();
        // The sync has swapped the ended token for one that resolves to the stored user.
        String userId = mAccountManager.getUserData(ann, "user_id");
        assertEquals(userId, userOf(mAccountManager.peekAuthToken(ann, "")).id);
        // The stored password is an accepted refresh token again, so the refresh also replaced the
        // stored refresh token.
        assertEquals(userId, userOf(mAuthenticator.authenticateWithRefreshToken(mAccountManager.getPassword(ann))
                .toBlocking().first().accessToken).id);
    }

    @Test
    public void refusedRefreshNotifiesAndSigningInAgainRestoresToken() throws Exception {
        Account ann = addAccount("ann@example.com", false);
        mAccountManager.setAuthToken(ann, "", "ended");
        // Both tokens now fail, so the sync's refresh is refused.
        mAccountManager.setPassword(ann, "ended");
        Host.launch();
        // The refused refresh token is cleared from the account.
        assertNull(mAccountManager.getPassword(ann));
        NotificationManager notifications = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(77654);
        assertNotNull(notification);

        // Tapping the notification opens sign-in with the account's email already filled in.
        notification.contentIntent.send();
        Activity signIn = Host.step();
        assertTrue(signIn instanceof SignInActivity);
        assertEquals("ann@example.com", field(signIn, R.id.email).getEditText().getText().toString());
        signIn(signIn, "greens42");
        // Signing in again removes the notification and keeps one account.
        assertNull(shadowOf(notifications).getNotification(77654));
        assertEquals(1, mAccountManager.getAccountsByType(TYPE).length);
        // getToken once more returns a token that belongs to the account's user.
        assertEquals(mAccountManager.getUserData(ann, "user_id"), userOf(AuthUtils.getToken(mApp, ann)).id);
    }

    /**
     * A sign-in for a named account that adds none, done as another user: that user's account
     * takes the place of the named one.
     */
    @Test
    public void signingInForAnAccountAsAnotherUserReplacesIt() {
        addAccount("ann@example.com", true);
        register("bea@example.com");
        // The extras ask for a sign-in to an existing named account rather than a new one.
        Host.launch().startActivity(new Intent(mApp, SignInActivity.class)
                .putExtra("account_name", "ann@example.com")
                .putExtra("is_adding_new_account", false));
        Activity signIn = Host.step();
        // The prefilled email is overwritten with the other registered user's email.
        type(signIn, R.id.email, "bea@example.com");
        signIn(signIn, "greens42");
        // Exactly one account remains, named after the other user, so the named account was
        // replaced and not joined by a second one.
        Account bea = account();
        assertEquals("bea@example.com", bea.name);
        assertNotNull(mAuthenticator.authenticateWithRefreshToken(mAccountManager.getPassword(bea)).toBlocking().first());
    }

    /**
     * An active account that is not the first of its type still gets its token; with no active
     * account the helpers answer null instead of throwing.
     */
    @Test
    public void accountHelpersTakeAnyAccountOfTheTypeAndNone() throws Exception {
        addAccount("ann@example.com", true);
        // The second account of the type is made active, not the first.
        Account bea = addAccount("bea@example.com", true);
        Host.launch();
        AuthUtils.setActiveAccount(mApp, bea);
        assertEquals(mAccountManager.getUserData(bea, "user_id"), userOf(AuthUtils.getTokenOrNotify(mApp, bea)).id);

        AuthUtils.setActiveAccount(mApp, null);
        // With no active account, the write is dropped and the read returns null, and neither one
        // throws.
        AuthUtils.setDirtyUserData(mApp, "primary_cafe", "101");
        assertNull(AuthUtils.getDirtyUserData(mApp, "primary_cafe"));
    }

    @Test
    public void logoutRemovesAccountAndShowsSignIn() {
        Account ann = addAccount("ann@example.com", true);
        Activity dashboard = Host.launch();
        // The launch made the single account active, and logout must clear that.
        assertEquals(ann, AuthUtils.getActiveAccount(mApp));
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        Activity auth = Host.step();
        assertTrue(auth instanceof AuthenticatorActivity);
        assertEquals(0, mAccountManager.getAccountsByType(TYPE).length);
        // Both the account and the active-account setting are gone.
        assertNull(AuthUtils.getActiveAccount(mApp));
    }

    // Helpers

    private TokenInfo register(String email) {
        // Every registered user gets the same password and names, so tests differ only by email.
        return mAuthenticator.registerUser(email, "greens42", "Ann", "Lee").toBlocking().first();
    }

    /**
     * Signs up with the backend stand-in and stores the account as the app's sign-in does, without
     * the access token when not signed in.
     */
    private Account addAccount(String email, boolean signedIn) {
        TokenInfo tokens = register(email);
        Account account = new Account(email, TYPE);
        Bundle data = new Bundle();
        data.putString("auth_type", "torsalia");
        // The account is created with no password and is given the refresh token as its password
        // below.
        mAccountManager.addAccountExplicitly(account, null, data);
        if (signedIn) {
            // When not signed in, the account holds only the refresh token, which is the starting
            // state for the refresh tests.
            mAccountManager.setAuthToken(account, "", tokens.accessToken);
        }
        mAccountManager.setPassword(account, tokens.refreshToken);
        // User data such as user_id is filled from the server's user info for this access token.
        BaseAccountAuthenticator.setUserData(mApp, account, userOf(tokens.accessToken));
        return account;
    }

    private User userOf(String accessToken) {
        // Resolves any access token to its user with a Bearer header, so tokens are compared by
        // who they belong to, not by their text.
        return mAuthApi.getUserInfo("Bearer " + accessToken).toBlocking().first();
    }

    private Account account() {
        Account[] accounts = mAccountManager.getAccountsByType(TYPE);
        // Fails the test unless exactly one account of the type exists.
        assertEquals(1, accounts.length);
        return accounts[0];
    }

    /**
     * Types an organization's name into the entry screen's picker and taps the suggestion.
     */
    private static Activity pick(Activity auth, String name) {
        AutoCompleteTextView picker = (AutoCompleteTextView) auth.findViewById(R.id.organization_picker);
        picker.setText(name);
        // Waits until the suggestions narrow to exactly one, then fires the picker's listener for
        // position 0 with null views.
        until(() -> picker.getAdapter().getCount() == 1);
        picker.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Activity sso = Host.step();
        assertTrue(sso instanceof SSOActivity);
        return sso;
    }

    private static void signIn(Activity signIn, String password) {
        type(signIn, R.id.password, password);
        signIn.findViewById(R.id.submit).performClick();
        // The screen finishes only after the server has answered.
        until(signIn::isFinishing);
    }

    private static String signUpError(Activity signUp, String email, String password, int field) {
        type(signUp, R.id.email, email);
        type(signUp, R.id.password, password);
        signUp.findViewById(R.id.submit).performClick();
        // Polls until the field shows an error, then returns it as text.
        until(() -> field(signUp, field).getError() != null);
        return field(signUp, field).getError().toString();
    }

    private static TextInputLayout field(Activity activity, int id) {
        return (TextInputLayout) activity.findViewById(id);
    }

    private static void type(Activity activity, int id, String text) {
        field(activity, id).getEditText().setText(text);
    }

    /**
     * Hands the result of a closed screen to the screen that started it.
     */
    private static void answer(Activity below, Activity closed) {
        // A screen that is not finishing has no result to hand on.
        assertTrue(closed.isFinishing());
        // The closed screen's start intent, result code and result data arrive at the lower screen
        // as an activity result.
        shadowOf(below).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        // One step lets the lower screen act on the result.
        Host.step();
    }

    /**
     * Steps the host until background work has landed.
     */
    private static void until(BooleanSupplier done) {
        // At most 500 tries with 20 ms sleeps, about 10 seconds, stepping the host after each
        // sleep so posted work runs.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption ends the test as an error instead of being swallowed.
                throw new IllegalStateException(e);
            }
            Host.step();
        }
        // If the condition never held in time, the test fails here rather than at a later check.
        assertTrue(done.getAsBoolean());
    }
}
