/*
 * Base activity that keeps its screen in step with the app's account of the configured type.
 * onCreate requires a TorsaliaAuthApplication with a non-null account type. onPostCreate checks
 * the account once, and while the activity is started an AccountManager listener reports changes.
 * Both paths go to onAccountUpdated, which stores the active account through AuthUtils, starts the
 * add-account flow when there is no account, or relaunches the app on a switch. Subclasses react
 * through the empty hook methods.
 */
package com.torsalia.common.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.OnAccountsUpdateListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.torsalia.common.R;
import com.torsalia.common.TorsaliaAuthApplication;
import com.torsalia.common.util.AuthUtils;

public class TorsaliaAuthActivity extends AppCompatActivity implements OnAccountsUpdateListener {
    /**
     * While a future is pending, repeated login() or logout() calls start no second request.
     */
    private AccountManagerFuture<Bundle> mLoginFuture;
    private AccountManagerFuture<Boolean> mLogoutFuture;
    private String mAccountType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!(getApplication() instanceof TorsaliaAuthApplication)) {
            throw new ClassCastException("Application must implement " + TorsaliaAuthApplication.class.getSimpleName());
        }

        mAccountType = ((TorsaliaAuthApplication) getApplication()).getAccountType();
        if (mAccountType == null) {
            throw new NullPointerException("AccountType can not be null");
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onCreate is passed as true here, so onAuthenticated fires for an account that is already
        // stored.
        onAccountUpdated(AuthUtils.getAccountByType(this, mAccountType), true);
    }

    protected void onAuthenticated(Account account, boolean newLogin) {
        // No-op
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passing true calls the listener at once with the current accounts, so each onStart also
        // rechecks. The null handler delivers callbacks on the main thread.
        AccountManager.get(this).addOnAccountsUpdatedListener(this, null, true);
    }

    @Override
    protected void onStop() {
        AccountManager.get(this).removeOnAccountsUpdatedListener(this);
        super.onStop();
    }

    protected final void logout() {
        final Account account = AuthUtils.getActiveAccount(this);
        if (account != null && (mLogoutFuture == null || mLogoutFuture.isDone())) {
            ProgressDialogFragment.showDialog(getSupportFragmentManager(), "logout", null, getString(com.torsalia.common.R.string.title_logout));
            // The dialog is dismissed in finally, whether removal succeeds or fails. onLogout runs
            // as soon as the request is sent, before removal completes.
            mLogoutFuture = AccountManager.get(this).removeAccount(account, (accountManagerFuture) -> {
                try {
                    accountManagerFuture.getResult();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                } finally {
                    ProgressDialogFragment.dismissDialog(getSupportFragmentManager(), "logout");
                }
            }, null);
            onLogout();
        }
    }

    protected void onLogout() {

    }

    protected void login(final boolean returnToRoot) {
        if (mLoginFuture == null || mLoginFuture.isDone()) {
            // Passing this activity lets AccountManager start the authenticator's screen. If
            // getResult throws, as it does when the user cancels, finishAffinity closes the task's
            // activities.
            mLoginFuture = AccountManager.get(this).addAccount(mAccountType, null, null, null, this, (accountManagerFuture) -> {
                try {
                    accountManagerFuture.getResult();
                    if(returnToRoot) {
                        returnToRoot();
                    }
                } catch (Exception e) {
                    ActivityCompat.finishAffinity(TorsaliaAuthActivity.this);
                }
            }, null);
        }
    }

    protected void onAccountStateChanged(final Account account) {

    }

    private void onAccountUpdated(Account account, boolean onCreate) {
        final Account activeAccount = AuthUtils.getActiveAccount(this);

        // With A stored, finding B clears the stored account and relaunches the app, while finding
        // null stores null and starts login. With nothing stored, finding A stores A.
        if((activeAccount == null && account != null) ||
                (activeAccount != null && !activeAccount.equals(account))) {
            // Switching directly from one account to another restarts the app
            if(activeAccount != null && account != null) {
                AuthUtils.setActiveAccount(this, null);
                returnToRoot();
                return;
            } else {
                AuthUtils.setActiveAccount(this, account);
            }
        }
        // Login returns to root only for later updates, not on create. newLogin is true only when
        // nothing was stored, and on create with A already stored it is false.
        if (account == null) {
            login(!onCreate);
        } else {
            if (activeAccount == null || onCreate) {
                onAuthenticated(account, activeAccount == null);
            }
            if(!onCreate) {
                onAccountStateChanged(account);
            }
        }
    }

    @Override
    public final void onAccountsUpdated(Account[] accounts) {
        // Only the first account of this type counts. Finding none is treated as signed out.
        for(final Account account : accounts) {
            if(mAccountType.equals(account.type)) {
                onAccountUpdated(account, false);
                return;
            }
        }
        onAccountUpdated(null, false);
    }

    protected void returnToRoot() {
        // The launch intent is started with CLEAR_TOP and this activity is finished.
        // overridePendingTransition(0, 0) after finish removes the exit animation.
        if (!isFinishing()) {
            final Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
