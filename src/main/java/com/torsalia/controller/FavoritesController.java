/*
 * Tracks favorite meals. setOnFavorites logs a collection event and writes the local choice at
 * once. performSync later pushes each row flagged dirty to the API and clears its flag, then, on a
 * full sync, replaces the clean rows with the server's list. The provider's Favorites URI is also
 * exposed for observers.
 */
package com.torsalia.controller;

import android.accounts.Account;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.torsalia.common.log.Screen;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.model.Meal;
import com.torsalia.provider.TorsaliaContract;

import java.util.List;
import java.util.NoSuchElementException;

public class FavoritesController extends BaseController {

    /**
     * MEAL_ID and ON_LIST are column indexes into PROJECTION and must match its order.
     */
    public interface FavoritesQuery {
        String[] PROJECTION = {
                "meal_id",
                "on_list"
        };
        int MEAL_ID = 0;
        int ON_LIST = 1;
    }

    public FavoritesController(Context context) {
        super(context);
    }

    public void setOnFavorites(String mealId, boolean onList, Screen source) {
        setOnFavorites(mealId, onList, source, false);
    }

    /**
     * When silent is set the URI is wrapped so observers are not notified. The insert runs
     * asynchronously with no completion handling, and the event is logged before the write
     * regardless of its outcome.
     */
    public void setOnFavorites(String mealId, boolean onList, Screen source, boolean silent) {
        mLogger.createCollectionEvent(source)
                .actionType(onList ? ACTION_TYPE_ADD : ACTION_TYPE_REMOVE)
                .targetType(TARGET_TYPE_FAVORITES)
                .collectionIds(mealId)
                .submit();
        Uri uri = TorsaliaContract.Favorites.CONTENT_URI;
        if (silent) {
            uri = TorsaliaContract.silenceUri(uri);
        }
        ContentValues values = new ContentValues();
        values.put("meal_id", mealId);
        values.put("on_list", onList ? 1 : 0);
        new AsyncQueryHandler(mContext.getContentResolver()) {
        }.startInsert(-1, null, uri, values);
    }

    @Override
    public Uri getObservableUri() {
        return TorsaliaContract.Favorites.CONTENT_URI;
    }

    @Override
    public void performSync(List<ContentProviderOperation> batch, boolean userDataOnly,
            Account account, boolean notify) {
        // Runs only for the active account. Each dirty row is pushed with its own blocking call.
        if (AuthUtils.isActiveAccount(mContext, account)) {
            Cursor c = mContext.getContentResolver().query(TorsaliaContract.Favorites.CONTENT_URI,
                    FavoritesQuery.PROJECTION, "dirty_flag=?", new String[]{"1"}, null);
            try {
                while (c.moveToNext()) {
                    String mealId = c.getString(FavoritesQuery.MEAL_ID);
                    boolean onList = c.getInt(FavoritesQuery.ON_LIST) > 0;
                    try {
                        if (!onList) {
                            mTorsaliaApi.removeFromFavorites(mealId).toBlocking().first();
                        } else {
                            mTorsaliaApi.addToFavorites(mealId).toBlocking().first();
                        }
                    } catch (NoSuchElementException e) {
                        Crashlytics.logException(e);
                        continue;
                    }

                    // The selection also matches on_list. If the user toggled the meal again
                    // before the batch applies, the row no longer matches, and it stays dirty with
                    // its newer value.
                    batch.add(ContentProviderOperation.newUpdate(
                            TorsaliaContract.silenceUri(TorsaliaContract.Favorites.CONTENT_URI))
                            .withSelection("meal_id=? AND on_list=?",
                                    new String[]{mealId, onList ? "1" : "0"})
                            .withValue("dirty_flag", 0)
                            .build());
                }
            } finally {
                c.close();
            }
            // The server list is fetched after the local changes are pushed, so it already
            // reflects them.
            if (!userDataOnly) {
                fetchFavorites(batch);
            }
        }
    }

    public void fetchFavorites(List<ContentProviderOperation> batch) {
        Meal[] meals = mTorsaliaApi.getFavorites().toBlocking().first();
        // Only clean rows are deleted, so unsynced local edits survive. In the same batch, rows
        // cleared just above are deleted too and then reinserted from the server copy.
        batch.add(ContentProviderOperation.newDelete(TorsaliaContract.silenceUri(TorsaliaContract.Favorites.CONTENT_URI))
                .withSelection("dirty_flag=0", null)
                .build());
        for (Meal meal : meals) {
            // Meals without an id are skipped. Each kept meal is inserted into both the Meals and
            // Favorites tables through non-silenced URIs.
            if (meal.mealId != null) {
                batch.add(ContentProviderOperation.newInsert(TorsaliaContract.Meals.CONTENT_URI)
                        .withValues(meal.toContentValues())
                        .build());
                batch.add(ContentProviderOperation.newInsert(TorsaliaContract.Favorites.CONTENT_URI)
                        .withValue("meal_id", meal.mealId)
                        .withValue("on_list", meal.isFavorite ? "1" : "0")
                        .withValue("dirty_flag", "0")
                        .build());
            }
        }
    }
}
