/*
 * Emulates, inside a Robolectric test, the system services the app needs and drives them from one
 * loop. launch() binds the app's AuthenticatorService, keeps its IAccountAuthenticator in static
 * state for AccountManagerShadow to forward addAccount and getAuthToken to, clears the rest of the
 * static state and starts the launcher activity. step() idles every looper and then takes one
 * piece of queued work per round: a stopped service, a started activity, a started service, or a
 * requested sync. It runs a sync through SyncAdapter while ContentResolverShadow reports it active
 * and pending no more. Because step() returns the screen launch() sets up and the shadows use the
 * authenticator it binds, each test calls launch() first.
 */
package com.torsalia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncResult;
import android.content.SyncStatusObserver;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Pair;

import com.torsalia.sync.AuthenticatorService;
import com.torsalia.sync.SyncAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Does under Robolectric the parts of Android that Robolectric lacks: AccountManager calls the
 * app's authenticator, requested syncs run through the SyncAdapter and report their state, started
 * services run in the real service and a started activity comes to the front. Callers name
 * AccountManagerShadow and ContentResolverShadow in their @Config. Going back to an earlier screen
 * is not done.
 */
public class Host {
    /**
     * The one authority this host runs syncs for and reports as active; sync() and isSyncActive
     * both compare against it, so syncs requested for another authority are never run here.
     */
    private static final String AUTHORITY = "com.torsalia";

    /**
     * Set by launch(); AccountManagerShadow calls it directly, so the authenticator runs on the
     * calling thread in this process.
     */
    private static IAccountAuthenticator sAuthenticator;
    /**
     * Controller of the screen in front, replaced by each start() whose intent resolves; step()
     * returns its activity.
     */
    private static ActivityController<? extends Activity> sFront;
    /**
     * Created services by class name, so starting a running service again only delivers another
     * startCommand to the same instance, as Android does.
     */
    private static final Map<String, ServiceController<? extends Service>> sServices = new HashMap<>();
    /**
     * Start id passed to each startCommand; it only rises, and launch() does not reset it.
     */
    private static int sStartId;
    /**
     * Each registered observer with its mask; the pair itself is the handle callers get back and
     * later pass to remove.
     */
    private static final List<Pair<Integer, SyncStatusObserver>> sSyncObservers = new ArrayList<>();
    /**
     * Account whose sync is running right now, or null; isSyncActive reads it.
     */
    private static Account sActiveSync;

    /**
     * Starts the launcher activity of the manifest, as the home screen does, and returns the
     * screen that ends up in front.
     */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Android's account service holds this permission when it calls the authenticator.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // The action Android binds an authenticator with; the same intent goes to buildService and
        // to onBind.
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT);
        // create() runs onCreate before onBind; asInterface on a binder from this process returns
        // the local stub, so later calls are plain method calls.
        sAuthenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AuthenticatorService.class, bind).create().get().onBind(bind));
        // The fields are static and outlive a test, so whatever the last launch left is dropped
        // before the new one starts.
        sFront = null;
        sServices.clear();
        sSyncObservers.clear();
        sActiveSync = null;
        // Starts the intent the package manager gives as this app's launcher entry, as tapping its
        // icon would.
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Lets what the first screen sets off run, such as a screen that forwards to another, and
        // returns whichever one ends in front.
        return step();
    }

    /**
     * Runs what is due on every looper, then the next stopped service, started activity, started
     * service or requested sync, until nothing is left; returns the screen in front.
     */
    public static Activity step() {
        Application app = RuntimeEnvironment.getApplication();
        // Capped at 100 rounds so work that keeps queuing more work cannot hang a test; after that
        // the loop ends with whatever screen is in front.
        for (int i = 0; i < 100; i++) {
            // Idling first lets posted tasks and delivered broadcasts queue their intents before
            // the queues are read.
            idle();
            Intent stopped = shadowOf(app).getNextStoppedService();
            // Each getNext call removes what it returns, so only one is taken per round; an intent
            // read and then not handled would be lost.
            Intent activity = stopped == null ? shadowOf(app).getNextStartedActivity() : null;
            Intent service = stopped == null && activity == null ? shadowOf(app).getNextStartedService() : null;
            if (stopped != null) {
                stop(stopped);
            } else if (activity != null) {
                start(activity);
            } else if (service != null) {
                run(service);
            } else if (!sync() && shadowOf(Looper.getMainLooper()).isIdle()) {
                break;
            }
        }
        return sFront.get();
    }

    /**
     * One pass over every looper, worker threads included; a task one looper posts to a looper
     * already idled waits for the next call, which step() and run() make.
     */
    private static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
    }

    private static void start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Android matches a content: URI by the type its provider gives it.
        ResolveInfo info = app.getPackageManager().resolveActivity(new Intent(intent).setDataAndType(
                intent.getData(), intent.resolveTypeIfNeeded(app.getContentResolver())), 0);
        // Screens of other apps, such as Google's sign-in, are not on this machine.
        if (info == null) {
            return;
        }
        // The old screen is paused and stopped as when another covers it, and destroyed only if it
        // called finish(); otherwise it stays stopped and is no longer referenced.
        if (sFront != null) {
            sFront.pause().stop();
            if (sFront.get().isFinishing()) {
                sFront.destroy();
            }
        }
        // setup() takes the new activity through create, start, resume and visible, so it can draw
        // and take clicks.
        sFront = Robolectric.buildActivity(Host.<Activity>load(info.activityInfo.name), intent).setup();
    }

    private static void run(Intent intent) {
        // An intent that no service of this app matches is dropped.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        if (info == null) {
            return;
        }
        String name = info.serviceInfo.name;
        ServiceController<? extends Service> service = sServices.get(name);
        if (service == null) {
            service = Robolectric.buildService(Host.<Service>load(name), intent).create();
            sServices.put(name, service);
        }
        // Runs onStartCommand with no flags and the next start id.
        service.withIntent(intent).startCommand(0, ++sStartId);
        // Lets the service's own worker thread handle the intent.
        idle();
        // A service that called stopSelf during the command is destroyed and forgotten, so the
        // next start creates a fresh instance.
        if (shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            sServices.remove(name);
        }
    }

    private static void stop(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        // Stopping a service that does not resolve or was never started here does nothing.
        ServiceController<? extends Service> service = info == null ? null : sServices.remove(info.serviceInfo.name);
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Runs one requested sync, if any, and says whether it did.
     */
    private static boolean sync() {
        Application app = RuntimeEnvironment.getApplication();
        // Checks every account in the order AccountManager lists them, for AUTHORITY only.
        for (Account account : AccountManager.get(app).getAccounts()) {
            ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, AUTHORITY);
            // syncRequests counts requestSync calls; any number of them runs one sync.
            if (status != null && status.syncRequests > 0) {
                // Cleared before the run, so isSyncPending is false meanwhile and a sync requested
                // from inside onPerformSync is pending again afterwards, running in a later round.
                status.syncRequests = 0;
                // Observers hear of the change before and after the run, and isSyncActive is true
                // only in between.
                setActiveSync(account);
                try (ContentProviderClient provider = app.getContentResolver().acquireContentProviderClient(AUTHORITY)) {
                    // A new SyncAdapter with autoInitialize true runs on this thread with the
                    // request's extras; the SyncResult it fills is not read.
                    new SyncAdapter(app, true).onPerformSync(account, status.syncExtras, AUTHORITY, provider, new SyncResult());
                }
                setActiveSync(null);
                // One sync per call, so loopers are idled again before the next one.
                return true;
            }
        }
        return false;
    }

    private static void setActiveSync(Account account) {
        sActiveSync = account;
        // Iterates a copy so an observer can remove itself while being told.
        for (Pair<Integer, SyncStatusObserver> observer : new ArrayList<>(sSyncObservers)) {
            // Only observers whose mask includes the active type are called, each with that type
            // alone.
            if ((observer.first & ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE) != 0) {
                observer.second.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> load(String name) {
        try {
            // T is erased, so this cast checks nothing; a class that cannot be found becomes an
            // IllegalStateException.
            return (Class<? extends T>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * AccountManager as Android's account service runs it: addAccount and getAuthToken go to the
     * app's authenticator, and an intent it returns is started from the caller's activity.
     */
    @Implements(AccountManager.class)
    public static class AccountManagerShadow extends ShadowAccountManager {

        @Implementation
        protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] requiredFeatures,
                Bundle addAccountOptions, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            // The caller's activity goes into the response, so an intent the authenticator
            // returns, such as a sign-in screen, can be started from it.
            Response response = new Response(activity, callback, handler);
            try {
                // The authenticator runs on this thread and may answer into the response before
                // this returns, or later, as when its screen finishes.
                sAuthenticator.addAccount(response, accountType, authTokenType, requiredFeatures, addAccountOptions);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
            return response;
        }

        @Implementation
        protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
                boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
            // No activity here, so an intent the authenticator returns reaches the caller as the
            // result bundle instead of being started.
            Response response = new Response(null, callback, handler);
            try {
                sAuthenticator.getAuthToken(response, account, authTokenType, options);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
            return response;
        }
    }

    /**
     * The sync state that Android's sync manager keeps: a requested sync is pending until step()
     * runs it, and active while it runs.
     */
    @Implements(ContentResolver.class)
    public static class ContentResolverShadow extends ShadowContentResolver {

        @Implementation
        protected static boolean isSyncPending(Account account, String authority) {
            // Pending while requests are counted; sync() zeroes the count when it takes one.
            Status status = getStatus(account, authority);
            return status != null && status.syncRequests > 0;
        }

        @Implementation
        protected static boolean isSyncActive(Account account, String authority) {
            // True only for the account sync() is running now, and only for AUTHORITY.
            return account.equals(sActiveSync) && AUTHORITY.equals(authority);
        }

        @Implementation
        protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
            Pair<Integer, SyncStatusObserver> handle = Pair.create(mask, callback);
            sSyncObservers.add(handle);
            return handle;
        }

        @Implementation
        protected static void removeStatusChangeListener(Object handle) {
            // Removes by pair equality, so the handle addStatusChangeListener returned is what
            // callers pass in.
            sSyncObservers.remove(handle);
        }
    }

    /**
     * The authenticator's answer as the caller's future: done on a result or an error, not on an
     * intent started from an activity, which answers later.
     */
    private static class Response extends IAccountAuthenticatorResponse.Stub implements AccountManagerFuture<Bundle> {
        /**
         * Counted down by done(); getResult waits on it and isDone reads it.
         */
        private final CountDownLatch mDone = new CountDownLatch(1);
        private final Activity mActivity;
        private final AccountManagerCallback<Bundle> mCallback;
        private final Handler mHandler;
        private Bundle mResult;
        /**
         * Stays 0 unless onError sets it, and getResult treats 0 as success.
         */
        private int mErrorCode;
        private String mErrorMessage;

        Response(Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
            mActivity = activity;
            mCallback = callback;
            // Without a caller's handler, callbacks go to the main looper and run when step() or
            // another idle drains it.
            mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        @Override
        public void onResult(Bundle result) {
            Intent intent = result.getParcelable(AccountManager.KEY_INTENT);
            // A result bundle carrying a positive error code counts as an error; the -1 default
            // means the key is absent.
            if (result.getInt(AccountManager.KEY_ERROR_CODE, -1) > 0) {
                onError(result.getInt(AccountManager.KEY_ERROR_CODE), result.getString(AccountManager.KEY_ERROR_MESSAGE));
            } else if (intent != null && mActivity != null) {
                mActivity.startActivity(intent);
            } else {
                mResult = result;
                done();
            }
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            mErrorCode = errorCode;
            mErrorMessage = errorMessage;
            done();
        }

        /**
         * The latch opens before the callback is posted, so a callback that calls getResult does
         * not block.
         */
        private void done() {
            mDone.countDown();
            if (mCallback != null) {
                mHandler.post(() -> mCallback.run(this));
            }
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, IOException, AuthenticatorException {
            // Long.MAX_VALUE milliseconds amounts to waiting with no limit.
            return getResult(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, IOException, AuthenticatorException {
            try {
                // A timeout is reported as a cancel, since getResult may throw only the three
                // exceptions it declares.
                if (!mDone.await(timeout, unit)) {
                    throw new OperationCanceledException("timed out");
                }
            } catch (InterruptedException e) {
                throw new OperationCanceledException(e);
            }
            // Canceled maps to OperationCanceledException, network error to IOException, and any
            // other positive code to AuthenticatorException.
            if (mErrorCode == AccountManager.ERROR_CODE_CANCELED) {
                throw new OperationCanceledException(mErrorMessage);
            } else if (mErrorCode == AccountManager.ERROR_CODE_NETWORK_ERROR) {
                throw new IOException(mErrorMessage);
            } else if (mErrorCode > 0) {
                throw new AuthenticatorException(mErrorMessage);
            }
            return mResult;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Cancelling is not offered: this returns false and any wait goes on.
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return mDone.getCount() == 0;
        }
    }
}
