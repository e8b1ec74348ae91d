/*
 * Launches the app against a local TorsaliaServer and checks which activity comes to the front.
 * With no account it is the sign-in AuthenticatorActivity; after addAccount it is the dashboard.
 * addAccount registers a user on the server, reads the profile with the new access token and
 * stores everything in the AccountManager. SyncTest calls addAccount as well.
 */
package com.torsalia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.torsalia.common.TorsaliaAuthApplication;
import com.torsalia.common.api.TorsaliaApiAuthenticator;
import com.torsalia.common.model.TokenInfo;
import com.torsalia.common.model.User;
import com.torsalia.common.sync.BaseAccountAuthenticator;
import com.torsalia.common.ui.AuthenticatorActivity;
import com.torsalia.server.TorsaliaServer;
import com.torsalia.ui.DashboardActivity;
import com.torsalia.ui.DashboardFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * AccountManager and ContentResolver are replaced by Host's shadows, so accounts added here exist
 * only inside the test process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.AccountManagerShadow.class, Host.ContentResolverShadow.class})
public class StartTest {
    private TorsaliaServer mServer;

    @Before
    public void setUp() {
        // A fresh server starts for each test and stops in tearDown; SyncTest.call expects the
        // same port, 8484.
        mServer = TorsaliaServer.start(8484);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void withoutAccountShowsSignIn() {
        // No account was added, so launching has to fall back to sign-in.
        assertTrue(Host.launch() instanceof AuthenticatorActivity);
    }

    @Test
    public void withAccountShowsDashboard() {
        addAccount("ann@example.com");
        Activity front = Host.launch();
        assertTrue(front instanceof DashboardActivity);
        // The navigation view only proves the dashboard layout was inflated; the loop below checks
        // the fragment itself.
        assertNotNull(front.findViewById(R.id.nav_view));
        boolean shown = false;
        for (Fragment fragment : ((FragmentActivity) front).getSupportFragmentManager().getFragments()) {
            // Once any fragment matches, |= keeps shown true. A DashboardFragment that exists but
            // is not visible does not count.
            shown |= fragment instanceof DashboardFragment && fragment.isVisible();
        }
        assertTrue(shown);
    }

    /**
     * Signs up with the backend stand-in and stores the account, its tokens and profile the way
     * the app's sign-in does.
     */
    static Account addAccount(String email) {
        TorsaliaAuthApplication app = (TorsaliaAuthApplication) RuntimeEnvironment.getApplication();
        TokenInfo tokens = new TorsaliaApiAuthenticator(app.getAuthApi(), app.getApiKey())
                .registerUser(email, "greens42", "Ann", "Lee").toBlocking().first();
        // The access token goes in the same "Bearer" Authorization header that SyncTest.call
        // sends.
        User user = app.getAuthApi().getUserInfo("Bearer " + tokens.accessToken).toBlocking().first();
        Account account = new Account(user.getAccountName(), app.getAccountType());
        AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        Bundle data = new Bundle();
        data.putString("auth_type", "torsalia");
        // The account is created without a password; the password slot is filled with the refresh
        // token at the next step but one.
        accountManager.addAccountExplicitly(account, null, data);
        // The token is stored under the empty token type, which SyncTest.addAccount uses to read
        // it back.
        accountManager.setAuthToken(account, "", tokens.accessToken);
        accountManager.setPassword(account, tokens.refreshToken);
        BaseAccountAuthenticator.setUserData(RuntimeEnvironment.getApplication(), account, user);
        return account;
    }
}
