/*
 * Syncs cafe data into the content provider. The API returns cafes grouped by category; they are
 * flattened and turned into batch operations, one Cafe row per cafe plus its CafeMeal rows.
 * performSync appends to a batch the caller owns, while fetchCafe and fetchCafes build and apply
 * their own. updatePrimaryCafe stores the choice as dirty account data for the next sync, and
 * getCafeInfo reads a cafe's name and location off the calling thread.
 */
package com.torsalia.controller;

import android.accounts.Account;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.torsalia.TorsaliaApplication;
import com.torsalia.api.field.DateField;
import com.torsalia.common.model.Feature;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.model.Cafe;
import com.torsalia.model.CafeMeal;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.sync.Authenticator;
import com.torsalia.sync.SyncAdapter;
import com.torsalia.util.DBUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class CafeCoachController extends BaseController {

    @Inject
    FiltersController mFiltersController;

    public interface Callback {
        void onCafeLoaded(String name, String address);
    }

    public CafeCoachController(Context context) {
        super(context);
        // The component injects again after super(): this fills mFiltersController, and the
        // generated injector also resets the base fields first.
        TorsaliaApplication.get(context).component().inject(this);
    }

    @Override
    public void performSync(List<ContentProviderOperation> batch, boolean userDataOnly,
            Account account, boolean notify) {
        // Runs only on a full sync for accounts with the CAFE_COACH feature. Both tables are
        // cleared before the inserts are queued, and since batch operations apply in order, the
        // table ends up holding only the fetched cafes. All writes use silenced URIs.
        if (AuthUtils.hasFeature(mContext, account, Feature.CAFE_COACH) && !userDataOnly) {
            List<Cafe> cafes = getCafes();
            batch.add(ContentProviderOperation.newDelete(
                    TorsaliaContract.silenceUri(TorsaliaContract.Cafes.CONTENT_URI)).build());
            batch.add(ContentProviderOperation.newDelete(
                    TorsaliaContract.silenceUri(TorsaliaContract.CafeMeals.CONTENT_URI)).build());
            prepareContentValues(cafes, batch, false);
        }
    }

    private List<Cafe> getCafes() {
        // toBlocking().first() blocks the calling thread until the API emits, so this must run off
        // the main thread. Category keys are discarded.
        Map<String, List<Cafe>> categories = mTorsaliaApi.getCafes().toBlocking().first();
        List<Cafe> cafes = new ArrayList<>();
        for (List<Cafe> value : categories.values()) {
            cafes.addAll(value);
        }
        return cafes;
    }

    public void updatePrimaryCafe(String cafeId) {
        // The cafe id is saved as dirty user data on the account, and the manual sync requested
        // next carries it to the server.
        AuthUtils.setDirtyUserData(mContext, Authenticator.DATA_PRIMARY_CAFE, cafeId);
        SyncAdapter.requestManualSync(AuthUtils.getActiveAccount(mContext), true);
    }

    @Override
    public Uri getObservableUri() {
        return null;
    }

    /**
     * When notify is false the URIs are silenced. Each cafe's insert is queued before its meal
     * operations.
     */
    private void prepareContentValues(List<Cafe> cafes, List<ContentProviderOperation> batch,
            boolean notify) {
        Uri uri = TorsaliaContract.Cafes.CONTENT_URI;
        if (!notify) {
            uri = TorsaliaContract.silenceUri(uri);
        }
        for (Cafe cafe : cafes) {
            batch.add(ContentProviderOperation.newInsert(uri).withValues(cafe.toContentValues())
                    .build());
            prepareMealsRelation(cafe, batch, notify);
        }
    }

    private void prepareMealsRelation(Cafe cafe, List<ContentProviderOperation> batch,
            boolean notify) {
        Uri uri = TorsaliaContract.CafeMeals.CONTENT_URI;
        if (!notify) {
            uri = TorsaliaContract.silenceUri(uri);
        }
        // Existing meals for this cafe are deleted before the current ones are inserted, so
        // repeated fetches do not duplicate rows. A null meal list leaves the cafe with no meal
        // rows.
        batch.add(ContentProviderOperation.newDelete(uri)
                .withSelection("cafe_id=?", new String[]{cafe.cafeId})
                .build());
        if (cafe.meals != null) {
            for (CafeMeal meal : cafe.meals) {
                batch.add(ContentProviderOperation.newInsert(uri)
                        .withValues(meal.toContentValues())
                        .build());
            }
        }
    }

    public Cafe fetchCafe(String cafeId) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        // Runs the filters sync in user-data-only mode first, which uploads any dirty diet filters
        // for the active account before the cafe request is made.
        mFiltersController.performSync(batch, true, AuthUtils.getActiveAccount(mContext), false);
        Cafe cafe = mTorsaliaApi.getCafe(cafeId, new DateField()).toBlocking().first();
        // Uses non-silenced URIs, so observers of the cafe tables are notified when the batch
        // applies.
        prepareContentValues(Arrays.asList(cafe), batch, true);
        DBUtils.applyBatch(mContext, batch);
        return cafe;
    }

    /**
     * No bulk delete is queued, so rows for cafes missing from this response stay in place. Each
     * returned cafe's meals are still replaced.
     */
    public void fetchCafes() {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        List<Cafe> cafes = getCafes();
        prepareContentValues(cafes, batch, true);
        DBUtils.applyBatch(mContext, batch);
    }

    public void getCafeInfo(final String cafeId, final CafeCoachController.Callback callback) {
        // AsyncQueryHandler runs the query on a worker thread and reports back on the thread that
        // created it. Columns 0 and 1 follow the projection order: name, then location name.
        new AsyncQueryHandler(mContext.getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);
                if (callback != null) {
                    // The callback fires only when a first row exists. The cursor is closed either
                    // way.
                    if (cursor != null && cursor.moveToPosition(0)) {
                        callback.onCafeLoaded(cursor.getString(0), cursor.getString(1));
                    }
                }

                if (cursor != null) {
                    cursor.close();
                }
            }
        }.startQuery(-1, null,
                TorsaliaContract.Cafes.buildCafeUri(cafeId),
                new String[]{"cafe_name", "cafe_location_name"},
                null, null, null);
    }
}
