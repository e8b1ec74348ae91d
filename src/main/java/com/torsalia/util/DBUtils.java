/*
 * Applies a list of content provider operations against the app's own authority in one batch and
 * reports whether it went through. Remote and operation failures are logged to Crashlytics and
 * logcat instead of being thrown.
 */
package com.torsalia.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.torsalia.provider.TorsaliaContract;

import java.util.ArrayList;

public class DBUtils {

    public static final String TAG = DBUtils.class.getSimpleName();

    public static boolean applyBatch(Context context, ArrayList<ContentProviderOperation> ops) {
        boolean success = false;

        // A null or empty list is not sent and yields false, the same result as a failure.
        if ((ops != null) && !ops.isEmpty()) {
            ContentResolver resolver = context.getContentResolver();

            try {
                resolver.applyBatch(TorsaliaContract.CONTENT_AUTHORITY, ops);
                // Only reached when applyBatch returns without throwing; only the two checked
                // exceptions below are caught, so others still propagate.
                success = true;

            } catch (RemoteException e) {
                Crashlytics.logException(e);
                Log.e(TAG, "Remote error applying content provider operations", e);

            } catch (OperationApplicationException e) {
                Crashlytics.logException(e);
                Log.e(TAG, "Operation error applying content provider operations", e);
            }
        }

        return success;
    }
}
