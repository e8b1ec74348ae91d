/*
 * Receives sync callbacks from the Android sync framework and forwards each one to an injected
 * SyncManager, with flags read from the extras bundle. The constructor fills mSyncManager through
 * the application component before any sync can run, and installs a process-wide uncaught
 * exception logger. The static helpers schedule syncs: addPeriodicSync enables hourly automatic
 * syncs with empty extras, while requestManualSync builds a manual, expedited request.
 * onPerformSync later reads that request's extras back. EXTRA_SYNC_USER_DATA_ONLY and EXTRA_NOTIFY
 * are the keys shared by both sides.
 */
package com.torsalia.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.torsalia.TorsaliaApplication;
import com.torsalia.provider.TorsaliaContract;

import javax.inject.Inject;

/**
 * Sync adapter for the "com.torsalia" authority; all real work is handed to the injected
 * SyncManager.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {
    /**
     * Period in milliseconds: 60 * 60 * 1000 = 3,600,000, one hour, which addPeriodicSync turns
     * into 3600 seconds.
     */
    private static final int SYNC_INTERVAL = 60 * 60 * 1000;

    private static final String TAG = SyncAdapter.class.getSimpleName();
    public static final String EXTRA_SYNC_USER_DATA_ONLY = "com.torsalia.EXTRA_SYNC_USER_DATA_ONLY";
    public static final String EXTRA_NOTIFY = "com.torsalia.EXTRA_NOTIFY";

    @Inject SyncManager mSyncManager;

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);

        // Must run in the constructor because onPerformSync dereferences mSyncManager with no null
        // check.
        TorsaliaApplication.get(context).component().inject(this);

        // This replaces the default handler for every thread in the process, not only sync
        // threads: uncaught exceptions anywhere are logged here, then handed to the previous
        // handler.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e(TAG, "Uncaught sync exception", throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        // Each flag defaults to false when its key is absent, so a periodic sync scheduled with an
        // empty Bundle runs as a full sync without notification.
        boolean manualSync = extras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
        boolean initialize = extras.getBoolean(ContentResolver.SYNC_EXTRAS_INITIALIZE, false);
        boolean userDataSyncOnly = extras.getBoolean(EXTRA_SYNC_USER_DATA_ONLY, false);
        boolean notify = extras.getBoolean(EXTRA_NOTIFY, false);

        // manualSync and initialize are only logged; they do not reach SyncManager.
        Log.i(TAG, "onPerformSync: manualSync =" + manualSync + " userDataOnly =" + userDataSyncOnly +
                " initialize =" + initialize);

        // The account is passed as given; SyncManager.performSync does nothing when it is null.
        mSyncManager.performSync(account, userDataSyncOnly, notify);
    }

    /**
     * Marks the account syncable and auto-syncing for the content authority, then registers a
     * periodic sync every SYNC_INTERVAL with empty extras, so those runs take the full-sync path.
     */
    public static void addPeriodicSync(Account account) {
        ContentResolver.setSyncAutomatically(account, TorsaliaContract.CONTENT_AUTHORITY, true);
        ContentResolver.setIsSyncable(account, TorsaliaContract.CONTENT_AUTHORITY, 1);
        // addPeriodicSync reads the period as seconds.
        ContentResolver.addPeriodicSync(account, TorsaliaContract.CONTENT_AUTHORITY,
                new Bundle(), SYNC_INTERVAL / 1000);
    }

    /**
     * Overload that requests a sync without notification.
     */
    public static void requestManualSync(Account account, boolean userDataSyncOnly) {
        requestManualSync(account, userDataSyncOnly, false);
    }

    /**
     * A null account is only logged and no sync is requested. Otherwise the request is flagged
     * manual and expedited. The user-data flag is added only when true; when it is absent,
     * onPerformSync reads it as false.
     */
    public static void requestManualSync(Account account, boolean userDataSyncOnly, boolean notify) {
        if (account == null) {
            Log.e(TAG, "Requested manual sync for invalid (null) account");
        } else {
            Bundle args = new Bundle();
            args.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            args.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            args.putBoolean(SyncAdapter.EXTRA_NOTIFY, notify);
            if (userDataSyncOnly) {
                args.putBoolean(SyncAdapter.EXTRA_SYNC_USER_DATA_ONLY, true);
            }

            // Enables syncing for the account and authority before the request, in the same way
            // addPeriodicSync does.
            ContentResolver.setSyncAutomatically(account, TorsaliaContract.CONTENT_AUTHORITY, true);
            ContentResolver.setIsSyncable(account, TorsaliaContract.CONTENT_AUTHORITY, 1);

            // Any pending or running sync for this account and authority is cancelled first, so
            // repeated calls replace the earlier request rather than adding to it.
            boolean pending = ContentResolver.isSyncPending(account, TorsaliaContract.CONTENT_AUTHORITY);
            boolean active = ContentResolver.isSyncActive(account, TorsaliaContract.CONTENT_AUTHORITY);
            if (pending || active) {
                ContentResolver.cancelSync(account, TorsaliaContract.CONTENT_AUTHORITY);
            }

            Log.i(TAG, "Requesting manual sync for " + account.name);
            ContentResolver.requestSync(account, TorsaliaContract.CONTENT_AUTHORITY, args);
        }
    }

}
