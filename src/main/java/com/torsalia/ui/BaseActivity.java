/*
 * Wraps every screen's layout in a shared frame with a toolbar, a navigation drawer and
 * swipe-to-refresh, and ties that frame to the account and sync state. A subclass calls
 * setContentView, which builds the frame and wires the drawer; onPostCreate and
 * onConfigurationChanged then keep the toggle in step. Each authentication sets up syncing and
 * beacon scanning, and account changes refresh which drawer items are shown. While the screen is
 * resumed, a sync status listener keeps the refresh spinner in line with whether the active
 * account is syncing. Static helpers convert between an Intent and fragment arguments.
 */
package com.torsalia.ui;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.torsalia.R;
import com.torsalia.TorsaliaApplication;
import com.torsalia.api.TorsaliaApi;
import com.torsalia.common.image.ImageLoader;
import com.torsalia.common.log.Logger;
import com.torsalia.common.model.Feature;
import com.torsalia.common.ui.TorsaliaAuthActivity;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.receiver.BeaconManager;
import com.torsalia.sync.SyncAdapter;
import com.torsalia.sync.SyncManager;

import javax.inject.Inject;

/**
 * Base of the app's screens: puts the content inside the frame with the toolbar, the navigation
 * drawer and the pull-to-refresh layout, and starts syncing once an account is signed in.
 */
public class BaseActivity extends TorsaliaAuthActivity {
    /**
     * Key for the intent's data URI inside fragment arguments. intentToFragmentArguments and
     * fragmentArgumentsToIntent must both use it.
     */
    private static final String ARG_URI = "_uri";

    /**
     * The injected fields are filled in onCreate, so a subclass can use them only after calling
     * super.onCreate.
     */
    @Inject
    protected SyncManager mSyncManager;
    @Inject
    protected Logger mLogger;
    @Inject
    protected TorsaliaApi mTorsaliaApi;
    @Inject
    protected ImageLoader mImageLoader;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private NavigationView mNavigationView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ViewGroup mContentFrame;
    private boolean mUpEnabled;
    /**
     * Handle returned by addStatusChangeListener in onResume and released in onPause.
     */
    private Object mSyncObserverHandle;

    // Status changes arrive on a sync thread.
    private final SyncStatusObserver mSyncStatusObserver = which -> runOnUiThread(this::updateRefreshing);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TorsaliaApplication.get(this).component().inject(this);
    }

    /**
     * The layout goes into the content frame of activity_base.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Each layout id passed in becomes a child of content_frame inside activity_base, so every
        // screen gets the toolbar, drawer and refresh layout around its own views.
        super.setContentView(R.layout.activity_base);
        mContentFrame = (ViewGroup) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(layoutResID, mContentFrame, true);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Gives the toolbar its back arrow before the toggle keeps it as the up indicator.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The same string serves as both the open and the close description.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.app_name, R.string.app_name);
        // While the drawer indicator is off, the toolbar's navigation button shows the up arrow,
        // and a click on it closes this screen.
        mDrawerToggle.setToolbarNavigationClickListener(v -> finish());
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Applies a setUpEnabled call made before the toggle existed, using the value kept in
        // mUpEnabled.
        setUpEnabled(mUpEnabled);

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        mNavigationView.setNavigationItemSelectedListener(this::onNavigationItemSelected);
        // 0 means this screen has no drawer item, so no item is checked.
        if (getSelectedNavDrawerItem() != 0) {
            mNavigationView.setCheckedItem(getSelectedNavDrawerItem());
        }
        // Sets the feature-gated items for the account that is active now, without waiting for
        // onAuthenticated.
        updateNavigation(AuthUtils.getActiveAccount(this));

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // A layout without swipe_refresh leaves this field null, and every refresh method then
        // skips its work.
        trySetupSwipeRefresh();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toggle is null when the subclass never called setContentView.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is active only while resumed and is removed in onPause.
        mSyncObserverHandle = ContentResolver.addStatusChangeListener(
                ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, mSyncStatusObserver);
        // A sync may have started or ended while the screen was paused, so the spinner is set once
        // now instead of waiting for the next status change.
        updateRefreshing();
    }

    @Override
    protected void onPause() {
        ContentResolver.removeStatusChangeListener(mSyncObserverHandle);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only a second Back leaves the screen.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onAuthenticated(Account account, boolean newLogin) {
        super.onAuthenticated(account, newLogin);
        mSyncManager.bootstrap();
        // The periodic sync is registered on every authentication, while an immediate full sync is
        // requested only for a new login.
        SyncAdapter.addPeriodicSync(account);
        if (newLogin) {
            SyncAdapter.requestManualSync(account, false, true);
        }
        BeaconManager.scheduleBluetoothScanning(this);
        updateNavigation(account);
    }

    @Override
    protected void onAccountStateChanged(Account account) {
        super.onAccountStateChanged(account);
        updateNavigation(account);
    }

    /**
     * The id of this screen's drawer item, or 0 for none.
     */
    protected int getSelectedNavDrawerItem() {
        return 0;
    }

    /**
     * Shows the up arrow, which closes the screen, in place of the drawer toggle.
     */
    protected void setUpEnabled(boolean enabled) {
        // Stored so that setContentView can apply it when this runs before the toggle exists.
        mUpEnabled = enabled;
        if (mDrawerToggle != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(!enabled);
            // Locking the drawer closed stops an edge swipe from opening it while the up arrow is
            // shown.
            mDrawerLayout.setDrawerLockMode(enabled
                    ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                    : DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    private boolean onNavigationItemSelected(MenuItem item) {
        mDrawerLayout.closeDrawer(GravityCompat.START);
        final int id = item.getItemId();
        // Logout starts no screen of its own here.
        if (id == R.id.nav_logout) {
            logout();
        } else if (id != getSelectedNavDrawerItem()) {
            final Intent intent = new Intent(this, getNavScreen(id));
            if (id == R.id.nav_home) {
                // An existing home screen is brought forward and the screens above it are cleared,
                // instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            startActivity(intent);
            // Top-level screens other than home replace each other, so Back leads home; settings opens
            // on top.
            if (getSelectedNavDrawerItem() != 0 && getSelectedNavDrawerItem() != R.id.nav_home
                    && id != R.id.nav_settings) {
                // For example, picking Deals from Favorites finishes Favorites. From the
                // Dashboard, or when Settings is picked, the current screen stays.
                finish();
            }
        }
        // The check mark stays on this screen's own item.
        return false;
    }

    /**
     * Maps a drawer item id to the activity it opens. Any id not listed, nav_home included, falls
     * through to DashboardActivity.
     */
    private Class<?> getNavScreen(int id) {
        if (id == R.id.nav_meals) {
            return BrowseMealsActivity.class;
        } else if (id == R.id.nav_favorites) {
            return FavoritesActivity.class;
        } else if (id == R.id.nav_grocery_list) {
            return ShoppingListActivity.class;
        } else if (id == R.id.nav_discounts) {
            return DealsActivity.class;
        } else if (id == R.id.nav_cafe_coach) {
            return CafeCoachActivity.class;
        } else if (id == R.id.nav_wellness) {
            return WellnessActivity.class;
        } else if (id == R.id.nav_profile) {
            return ProfileActivity.class;
        } else if (id == R.id.nav_settings) {
            return SettingsActivity.class;
        }
        return DashboardActivity.class;
    }

    private void updateNavigation(Account account) {
        // The navigation view is null until setContentView runs, so account callbacks that arrive
        // earlier change nothing. setContentView runs the update itself.
        if (mNavigationView != null) {
            final Menu menu = mNavigationView.getMenu();
            // Each feature-gated item is shown or hidden on its own, depending on whether the
            // account has that feature.
            menu.findItem(R.id.nav_cafe_coach).setVisible(AuthUtils.hasFeature(this, account, Feature.CAFE_COACH));
            menu.findItem(R.id.nav_wellness).setVisible(AuthUtils.hasFeature(this, account, Feature.RECOMMENDATIONS));
            menu.findItem(R.id.nav_profile).setVisible(AuthUtils.hasFeature(this, account, Feature.PROFILE));
        }
    }

    /**
     * A pull asks for a full sync of the active account; the spinner follows the sync's state.
     */
    protected void trySetupSwipeRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(R.color.primary);
            mSwipeRefreshLayout.setOnRefreshListener(() ->
                    SyncAdapter.requestManualSync(AuthUtils.getActiveAccount(this), false, true));
            // Routes the scroll check through canSwipeRefreshChildScrollUp so a subclass can
            // override it.
            mSwipeRefreshLayout.setOnChildScrollUpCallback((parent, child) -> canSwipeRefreshChildScrollUp());
        }
    }

    /**
     * While this is true a pull scrolls the content instead of refreshing. By default any visible
     * view of the content that can scroll up blocks the pull.
     */
    public boolean canSwipeRefreshChildScrollUp() {
        // Returns false before setContentView, while the content frame is still null.
        return canScrollUp(mContentFrame);
    }

    /**
     * Walks the view tree depth-first and skips hidden views along with their children. For
     * example, a visible list scrolled a few rows down anywhere under the frame gives true, so a
     * pull scrolls that list.
     */
    private static boolean canScrollUp(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // -1 asks about the upward direction.
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (canScrollUp(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void updateRefreshing() {
        if (mSwipeRefreshLayout != null) {
            final Account account = AuthUtils.getActiveAccount(this);
            // The spinner is on only when an account is active and a sync is running for the
            // provider's authority. Without an account it is off.
            mSwipeRefreshLayout.setRefreshing(account != null
                    && ContentResolver.isSyncActive(account, TorsaliaContract.CONTENT_AUTHORITY));
        }
    }

    /**
     * True when the permission is already granted. Otherwise it is requested, after the rationale
     * when Android asks for one, and onPermissionGranted follows a grant.
     */
    protected boolean checkHasPermission(final int requestCode, final String permission, int rationaleRes) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is made only after OK on the rationale. Dismissing the dialog requests
        // nothing, and the caller has already received false.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setMessage(rationaleRes)
                    .setPositiveButton(R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(
                            this, new String[]{permission}, requestCode))
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
        // False is also returned while a request is pending. The caller gets onPermissionGranted
        // later, if the user grants it.
        return false;
    }

    /**
     * Empty hook for subclasses. It receives the requestCode that was passed to
     * checkHasPermission.
     */
    protected void onPermissionGranted(int requestCode) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, matching the single permission requested. A denial, or a
        // cancelled request with empty results, calls nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted(requestCode);
        }
    }

    /**
     * Fragment arguments made of the intent's extras, with its data URI under its own key.
     */
    public static Bundle intentToFragmentArguments(Intent intent) {
        final Bundle arguments = new Bundle();
        if (intent != null) {
            if (intent.getData() != null) {
                arguments.putParcelable(ARG_URI, intent.getData());
            }
            if (intent.getExtras() != null) {
                arguments.putAll(intent.getExtras());
            }
        }
        return arguments;
    }

    /**
     * The reverse of intentToFragmentArguments; null arguments give an empty Intent.
     */
    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        final Intent intent = new Intent();
        if (arguments != null) {
            // Extras are copied back in full and the URI key is then removed, so the intent
            // regains the data and extras it was built from.
            final Uri data = arguments.getParcelable(ARG_URI);
            if (data != null) {
                intent.setData(data);
            }
            intent.putExtras(arguments);
            intent.removeExtra(ARG_URI);
        }
        return intent;
    }
}
