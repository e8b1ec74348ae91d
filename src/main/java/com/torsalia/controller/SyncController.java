/*
 * Contract for controllers that add content operations to a shared sync batch and may name a
 * content URI to observe.
 */
package com.torsalia.controller;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.net.Uri;

import com.torsalia.common.log.LoggerConstants;

import java.util.List;

public interface SyncController extends LoggerConstants {

    void performSync(List<ContentProviderOperation> batchOperation, boolean userDataOnly, Account account, boolean notify);

    Uri getObservableUri();

    interface Callback {
        void onComplete();
    }
}
