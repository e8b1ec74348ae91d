/*
 * Keeps the diet filters in shared preferences in step with the server. updateFilters saves them
 * locally and requests a sync. performSync uploads them when they are dirty for the active account
 * and, on a full sync, overwrites the preferences with the server copy. No batch operations are
 * added.
 */
package com.torsalia.controller;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;

import com.torsalia.api.field.JsonField;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.model.Diet;
import com.torsalia.sync.SyncAdapter;

import java.util.ArrayList;
import java.util.List;

public class FiltersController extends BaseController {

    public FiltersController(Context context) {
        super(context);
    }

    @Override
    public void performSync(List<ContentProviderOperation> batch, boolean userDataOnly,
            Account account, boolean notify) {
        if (AuthUtils.isActiveAccount(mContext, account)) {
            Diet diet = loadFilters();
            if (diet.dirty) {
                // A missing diet is sent as "omnivore". The allergens are copied into a list
                // wrapped in JsonField for the upload.
                if (diet.diet == null) {
                    diet.diet = "omnivore";
                }
                mTorsaliaApi.updateFilters(diet.diet, new JsonField<>(
                        new ArrayList<>(diet.allergens))).toBlocking().first();
            }
        }
        // Unlike the upload, the download does not check the account. It stores the server copy
        // with the second argument false, where updateFilters passes true.
        if (!userDataOnly) {
            Diet diet = mTorsaliaApi.getFilters().toBlocking().first();
            diet.toSharedPreferences(mContext, false);
        }
    }

    @Override
    public Uri getObservableUri() {
        return null;
    }

    public Diet loadFilters() {
        return Diet.fromSharedPreferences(mContext);
    }

    public void updateFilters(Diet diet, Callback callback) {
        diet.toSharedPreferences(mContext, true);
        SyncAdapter.requestManualSync(AuthUtils.getActiveAccount(mContext), true);
        // The callback runs right after the sync is requested, not when the sync finishes.
        callback.onComplete();
    }
}
