/*
 * Caches the stores for a zip code and records which of them the user has selected. performSync
 * adds nothing and getObservableUri returns null, so store data changes only through explicit
 * calls to updateStores and setStoresSelected.
 */
package com.torsalia.controller;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.torsalia.model.Store;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.provider.TorsaliaProvider;
import com.torsalia.util.DBUtils;

import java.util.ArrayList;
import java.util.List;

public class StoresController extends BaseController {

    public StoresController(Context context) {
        super(context);
    }

    @Override
    public void performSync(List<ContentProviderOperation> batchOperation, boolean userDataOnly, Account account, boolean notify) {

    }

    @Override
    public Uri getObservableUri() {
        return null;
    }

    /**
     * Blocks on the API, then deletes every cached store and inserts the new ones in one batch.
     * Any exception is logged and swallowed. If the fetch fails, no batch is built and nothing is
     * deleted.
     */
    public void updateStores(String zipCode) {
        try {
            Store[] stores = mTorsaliaApi.getStores(zipCode)//
                    .toBlocking()//
                    .first();

            ArrayList<ContentProviderOperation> batchOperation = new ArrayList<>();
            // The delete uses the silenced URI, while the inserts below pass notify true and use
            // the plain URI. The inserts are the operations that notify observers.
            ContentProviderOperation op1 = ContentProviderOperation.newDelete(TorsaliaContract.silenceUri(TorsaliaContract.Stores.CONTENT_URI)).build();
            batchOperation.add(op1);
            prepareContentOperations(zipCode, stores, batchOperation, true);

            mContext.getContentResolver().applyBatch(TorsaliaContract.CONTENT_AUTHORITY, batchOperation);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Every row is tagged with the zip code it was fetched for.
     */
    private void prepareContentOperations(String zipCode, Store[] stores, List<ContentProviderOperation> batchOperation, boolean notify) {
        Uri uri = TorsaliaContract.Stores.CONTENT_URI;
        if (!notify) {
            uri = TorsaliaContract.silenceUri(uri);
        }
        for (Store store : stores) {
            ContentProviderOperation op = ContentProviderOperation.newInsert(uri)//
                    .withValue("store_id", store.id)//
                    .withValue("store_name", store.name)//
                    .withValue("store_image", store.imageUrl)//
                    .withValue("store_url", store.url)//
                    .withValue("store_zip_code", zipCode)//
                    .build();
            batchOperation.add(op);
        }
    }

    /**
     * Runs on an AsyncTask. It first sets is_selected to 0 on every store, then to 1 on the given
     * store_id values, in one batch. The reverse order would clear the new selection.
     */
    public void setStoresSelected(final List<String> storeIds) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ArrayList<ContentProviderOperation> batchOperation = new ArrayList<>();
                ContentProviderOperation op1 = ContentProviderOperation.newUpdate(TorsaliaContract.Stores.CONTENT_URI)//
                        .withValue("is_selected", "0")//
                        .build();
                batchOperation.add(op1);
                ContentProviderOperation op2 = ContentProviderOperation.newUpdate(TorsaliaContract.Stores.CONTENT_URI)//
                        .withValue("is_selected", "1")//
                        .withSelection("store_id IN " + TorsaliaProvider.makeQuestionMarkTuple(storeIds.size()), storeIds.toArray(new String[storeIds.size()]))//
                        .build();
                batchOperation.add(op2);
                DBUtils.applyBatch(mContext, batchOperation);
                return null;
            }
        }.execute();
    }
}
