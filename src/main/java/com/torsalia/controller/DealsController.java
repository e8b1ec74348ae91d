/*
 * Replaces the locally stored deals with the API's deals for one zip code. It is not part of the
 * general sync: performSync adds no operations and there is no observable URI.
 */
package com.torsalia.controller;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;

import com.torsalia.model.Deal;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.util.DBUtils;

import java.util.ArrayList;
import java.util.List;

public class DealsController extends BaseController {


    public DealsController(Context context) {
        super(context);
    }

    @Override
    public void performSync(List<ContentProviderOperation> batch, boolean userDataOnly,
            Account account, boolean notify) {
        // unimplemented
    }

    @Override
    public Uri getObservableUri() {
        return null;
    }

    /**
     * Builds a batch of its own and applies it at once, for callers outside a sync pass.
     */
    public void refreshDeals(String zipCode) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        refreshDeals(zipCode, batch);
        DBUtils.applyBatch(mContext, batch);
    }

    public void refreshDeals(String zipCode, List<ContentProviderOperation> batch) {
        // The delete has no selection, so it clears deals for every zip code, not only this one.
        // It is queued before the inserts so the table ends with just this response.
        batch.add(ContentProviderOperation.newDelete(TorsaliaContract.Deals.CONTENT_URI).build());
        // Blocks until the API responds. Each inserted row is tagged with the requested zip code.
        Deal[] deals = mTorsaliaApi.getDeals(zipCode, 0, 1000).toBlocking().first();
        for (Deal deal : deals) {
            batch.add(ContentProviderOperation.newInsert(TorsaliaContract.Deals.CONTENT_URI)
                    .withValues(deal.toContentValues())
                    .withValue("zip_code", zipCode)
                    .build());
        }
    }
}
