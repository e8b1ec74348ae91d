/*
 * Debounces ContentObserver notifications: each onChange cancels the pending runnable and posts it
 * again, so the callback runs on the main thread a second after the last change.
 */
package com.torsalia.common.util;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * Fires its callback once a burst of changes has been quiet for a second, on the main thread.
 */
public class ThrottledContentObserver extends ContentObserver {
    private static final long THROTTLE_DELAY = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Callbacks mCallbacks;
    private final Runnable mFire = new Runnable() {
        @Override
        public void run() {
            mCallbacks.onThrottledContentObserverFired();
        }
    };

    public ThrottledContentObserver(Callbacks callbacks) {
        // With a null handler, onChange runs on whichever thread delivers the change; mHandler
        // moves the callback onto the main looper.
        super(null);
        mCallbacks = callbacks;
    }

    @Override
    public void onChange(boolean selfChange) {
        mHandler.removeCallbacks(mFire);
        mHandler.postDelayed(mFire, THROTTLE_DELAY);
    }

    public interface Callbacks {
        void onThrottledContentObserverFired();
    }
}
