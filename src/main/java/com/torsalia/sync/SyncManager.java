/*
 * Coordinates data sync across a fixed list of SyncController instances and handles first-run
 * bootstrap and app update checks. The constructor injects the controllers and collects them in
 * mSyncControllers in a fixed order. It also registers one shared ContentObserver on each
 * controller's observable URI. performSync runs every controller against one shared batch of
 * ContentProviderOperations, then applies the batch once. A change on an observed URI requests a
 * user-data-only manual sync through SyncAdapter. bootstrap starts at most one bootstrap thread
 * and one update-check thread per instance, tracked by mBootstrapThread and mUpdateThread.
 */
package com.torsalia.sync;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.torsalia.TorsaliaApplication;
import com.torsalia.api.TorsaliaApi;
import com.torsalia.common.log.Logger;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.common.util.ThrottledContentObserver;
import com.torsalia.controller.CafeCoachController;
import com.torsalia.controller.FavoritesController;
import com.torsalia.controller.FiltersController;
import com.torsalia.controller.MealsController;
import com.torsalia.controller.ShoppingListController;
import com.torsalia.controller.StoresController;
import com.torsalia.controller.SyncController;
import com.torsalia.controller.UserController;
import com.torsalia.controller.WellnessController;
import com.torsalia.model.AppInfo;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.ui.UpdateActivity;
import com.torsalia.util.DBUtils;
import com.torsalia.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class SyncManager {
    private static final String TAG = SyncManager.class.getSimpleName();

    @Inject FavoritesController mFavoritesController;
    @Inject ShoppingListController mShoppingListController;
    @Inject StoresController mStoresController;
    @Inject FiltersController mFiltersController;
    @Inject CafeCoachController mCafeCoachController;
    @Inject WellnessController mWellnessController;
    @Inject MealsController mMealsController;
    @Inject TorsaliaApi mTorsaliaApi;
    @Inject Logger mLogger;

    private final List<SyncController> mSyncControllers = new ArrayList<SyncController>();

    private Context mContext;
    private Thread mBootstrapThread;
    private Thread mUpdateThread;

    public SyncManager(Context context) {
        mContext = context;

        TorsaliaApplication.get(context).component().inject(this);

        // Controllers run in this order in performSync, so their operations appear in the shared
        // batch in this order.
        mSyncControllers.add(mCafeCoachController);
        mSyncControllers.add(mStoresController);
        mSyncControllers.add(mFiltersController);
        mSyncControllers.add(mFavoritesController);
        mSyncControllers.add(mShoppingListController);
        mSyncControllers.add(mWellnessController);
        mSyncControllers.add(mMealsController);
        // UserController is built here from the context rather than injected.
        mSyncControllers.add(new UserController(mContext));

        // mContentObserver is already set here because field initializers run before the
        // constructor body; a controller whose observable URI is null is skipped by
        // registerSyncObserver.
        for (SyncController controller : mSyncControllers) {
            registerSyncObserver(mContext, controller.getObservableUri());
        }
    }

    /**
     * A null account makes this a no-op. An exception in one controller is logged and that
     * controller is skipped, so the rest still run. Any operations it added to the batch before
     * failing are still applied.
     */
    public void performSync(Account account, boolean userDataOnly, boolean notify) {
        if (account != null) {
            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
            for (SyncController controller : mSyncControllers) {
                try {
                    controller.performSync(batch, userDataOnly, account, notify);
                } catch (Exception ex) {
                    Log.e(TAG, "Skipping sync for " + controller.getClass().getSimpleName(), ex);
                }
            }

            // The logger is flushed only on full syncs, not on the user-data-only syncs triggered
            // by content changes.
            if (!userDataOnly) {
                mLogger.flush();
            }

            applyBatch(batch);
        }
    }

    private void performBootstrap() {
    }

    private void applyBatch(ArrayList<ContentProviderOperation> batch) {
        // The search index URI is touched only after applyBatch reports success, so a failed apply
        // leaves it untouched.
        if (DBUtils.applyBatch(mContext, batch)) {
            mContext.getContentResolver().update(TorsaliaContract.SearchIndex.CONTENT_URI, null, null, null);
        }
    }

    public void bootstrap() {
        bootstrap(false);
    }

    /**
     * Bootstrap runs when forced or not yet marked done, and only if this instance has not started
     * a bootstrap thread. mBootstrapThread is never cleared, so a second call on the same instance
     * starts no new thread, even with force.
     */
    public void bootstrap(boolean force) {
        if ((force || !PrefUtils.isDataBootstrapDone(mContext)) && mBootstrapThread == null) {
            mBootstrapThread = new Thread() {
                @Override
                public void run() {
                    try {
                        performBootstrap();
                        // Marked done only if performBootstrap returns normally; an exception is
                        // reported and leaves the flag unset.
                        PrefUtils.markDataBootstrapDone(mContext);
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                        Log.e(TAG, "Error during bootstrap", ex);
                    }
                }
            };
            mBootstrapThread.start();
        }
        // A stored force-update flag opens the update screen at once without a network check.
        // Otherwise, when PrefUtils says a check is due, app info is fetched on at most one thread
        // per instance.
        if (PrefUtils.shouldForceUpdate(mContext)) {
            UpdateActivity.start(mContext, true);
        } else if (PrefUtils.shouldCheckForUpdate(mContext) && mUpdateThread == null) {
            mUpdateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Blocks this background thread until the first AppInfo arrives.
                        // Force-update takes priority over suggest-update, and the info is saved
                        // and the check marked done only after a successful fetch.
                        AppInfo appInfo = mTorsaliaApi.getAppInfo().toBlocking().first();
                        if (appInfo.shouldForceUpdate()) {
                            UpdateActivity.start(mContext, true);
                        }
                        else if (appInfo.shouldSuggestUpdate()) {
                            UpdateActivity.start(mContext, false);
                        }
                        PrefUtils.saveAppInfo(mContext, appInfo);
                        PrefUtils.markCheckedForUpdate(mContext);
                    } catch (Exception ex) {
                        // On any failure, the update is still suggested if the previously saved
                        // state calls for it, and the check is not marked done.
                        if (PrefUtils.shouldSuggestUpdate(mContext)) {
                            UpdateActivity.start(mContext, false);
                        }
                    }
                }
            });
            mUpdateThread.start();
        }
    }

    /**
     * One observer instance is shared by every registered URI. When it fires, it requests a
     * user-data-only manual sync for the active account, and requestManualSync only logs a null
     * account.
     */
    private ContentObserver mContentObserver = new ThrottledContentObserver(new ThrottledContentObserver.Callbacks() {
        @Override
        public void onThrottledContentObserverFired() {
            SyncAdapter.requestManualSync(AuthUtils.getActiveAccount(mContext), true);
        }
    });

    /**
     * notifyForDescendants is false, so only changes reported for observedUri itself fire the
     * observer; a null URI is ignored.
     */
    public void registerSyncObserver(Context context, Uri observedUri) {
        if (observedUri != null) {
            context.getContentResolver().registerContentObserver(observedUri, false, mContentObserver);
        }
    }
}
