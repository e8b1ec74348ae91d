/*
 * Keeps the shopping list in the content provider and syncs it with the server. Local edits (add,
 * clear checked, remove, check) are written asynchronously and set dirty_flag, so the table also
 * serves as an outbox. performSync reads the dirty rows and pushes each one to the API as a check,
 * uncheck, create or delete. It then queues updates that clear their flags. Afterwards it may pull
 * the full server list, which deletes only rows whose dirty_flag is 0, so changes not yet pushed
 * survive the refresh.
 */
package com.torsalia.controller;

import android.accounts.Account;
import android.content.AsyncQueryHandler;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.torsalia.api.field.JsonField;
import com.torsalia.api.field.ListField;
import com.torsalia.common.log.Screen;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.model.ShoppingItem;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.provider.TorsaliaProvider;
import com.torsalia.util.DBUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

public class ShoppingListController extends BaseController {

    public ShoppingListController(Context context) {
        super(context);
    }

    /**
     * Wraps the item in a one-element list so both overloads share the same logging and insert
     * path.
     */
    public void addToList(ShoppingItem item, Screen screen) {
        addToList(Arrays.asList(item), screen);
    }

    /**
     * Returns the first non-null argument, or "" if all are null or none are given. Example:
     * (null, "d7", null) returns "d7".
     */
    private String getFirstNotNull(String... strings) {
        for (String string : strings) {
            if (string != null)
                return string;
        }
        return "";
    }

    /**
     * An empty list does nothing, not even logging. Each item's logged id is its id, else its
     * dealId, else its ingredientId. The inserts run on an AsyncTask, so the method returns before
     * the rows are written.
     */
    public void addToList(final List<ShoppingItem> items, Screen screen) {
        if (!items.isEmpty()) {
            String[] ids = new String[items.size()];
            for (int i = 0; i < items.size(); i++) {
                ShoppingItem item = items.get(i);
                ids[i] = getFirstNotNull(item.id, item.dealId, item.ingredientId);
            }
            mLogger.createCollectionEvent(screen)//
                    .actionType(ACTION_TYPE_ADD).targetType(TARGET_TYPE_SHOPPING_LIST).collectionIds(ids).submit();

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    ArrayList<ContentProviderOperation> batchOperation = new ArrayList<>();
                    for (ShoppingItem shoppingItem : items) {
                        batchOperation.add(ContentProviderOperation.newInsert(TorsaliaContract.ShoppingList.CONTENT_URI)//
                                .withValues(shoppingItem.toContentValues())//
                                .build());
                    }
                    DBUtils.applyBatch(mContext, batchOperation);

                    return null;
                }
            }.execute();
        }
    }

    /**
     * Checked rows are not deleted locally; they are marked off the list and dirty, so the next
     * sync can ask the server to delete them. No completion is reported.
     */
    public void clearChecked(Screen screen) {
        mLogger.createCollectionEvent(screen)//
                .actionType(ACTION_TYPE_REMOVE).targetType(TARGET_TYPE_SHOPPING_LIST).collectionIds("all").submit();

        ContentValues cv = new ContentValues();
        cv.put("on_list", false);
        cv.put("dirty_flag", true);
        new AsyncQueryHandler(mContext.getContentResolver()) {
        }.startUpdate(-1, null, TorsaliaContract.ShoppingList.CONTENT_URI, cv, "checked =?", new String[]{"1"});
    }

    /**
     * items holds local _id values, bound to a placeholder tuple sized to the list. An empty list
     * sends no update, so the callback is never called. Otherwise the callback runs when the
     * update finishes, whatever the affected row count.
     */
    public void removeFromList(final List<String> items, Screen screen, final OperationCompleteCallback callback) {
        if (!items.isEmpty()) {
            mLogger.createCollectionEvent(screen)//
                    .actionType(ACTION_TYPE_REMOVE).targetType(TARGET_TYPE_SHOPPING_LIST).collectionIds(items).submit();

            ContentValues cv = new ContentValues();
            cv.put("on_list", false);
            cv.put("dirty_flag", true);
            new AsyncQueryHandler(mContext.getContentResolver()) {
                @Override
                protected void onUpdateComplete(int token, Object cookie, int result) {
                    callback.onComplete();
                }
            }.startUpdate(-1, null, TorsaliaContract.ShoppingList.CONTENT_URI, cv, //
                    "_id IN " + TorsaliaProvider.makeQuestionMarkTuple(items.size()), items.toArray(new String[items.size()]));
        }
    }

    /**
     * Stores checked as 1 or 0 and marks the row dirty so the next sync sends a check or uncheck.
     */
    public void setChecked(String itemId, boolean checked, Screen screen) {
        mLogger.createCollectionEvent(screen)//
                .actionType(checked ? ACTION_TYPE_SELECT : ACTION_TYPE_DESELECT).targetType(TARGET_TYPE_SHOPPING_LIST).collectionIds(itemId).submit();

        ContentValues cv = new ContentValues();
        cv.put("checked", checked ? 1 : 0);
        cv.put("dirty_flag", 1);
        new AsyncQueryHandler(mContext.getContentResolver()) {
        }.startUpdate(-1, null, TorsaliaContract.ShoppingList.CONTENT_URI, cv, "_id = ?", new String[]{itemId});
    }

    @Override
    public void performSync(List<ContentProviderOperation> batchOperation, boolean userDataOnly, Account account, boolean notify) {
        // If the account is not the active one, nothing is pushed, queued or pulled.
        if (!AuthUtils.isActiveAccount(mContext, account)) {
            return;
        }
        // Only dirty rows are read; clean rows need no upload.
        Cursor cursor = mContext.getContentResolver().query(TorsaliaContract.ShoppingList.CONTENT_URI, ShoppingListQuery.PROJECTION, //
                "dirty_flag= ?", new String[]{"1"}, null);
        List<String> itemsToRemove = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(ShoppingListQuery.ID);
                String shoppingItemId = cursor.getString(ShoppingListQuery.SHOPPING_ITEM_ID);
                String name = cursor.getString(ShoppingListQuery.NAME);
                String dealId = cursor.getString(ShoppingListQuery.DEAL_ID);
                int onList = cursor.getInt(ShoppingListQuery.ON_LIST);
                int checked = cursor.getInt(ShoppingListQuery.CHECKED);
                String mealId = cursor.getString(ShoppingListQuery.MEAL_ID);
                String ingredientId = cursor.getString(ShoppingListQuery.INGREDIENT_ID);

                try {
                    // A row with a shopping_item_id already exists on the server. If it is off the
                    // list, its id is queued for one bulk delete. Otherwise it is checked or
                    // unchecked remotely. It then falls through to the flag-clearing update below.
                    if (shoppingItemId != null) {
                        if (onList <= 0) {
                            itemsToRemove.add(shoppingItemId);
                        } else if (checked > 0) {
                            mTorsaliaApi.checkShoppingItem(shoppingItemId).toBlocking().first();
                        } else {
                            mTorsaliaApi.uncheckShoppingItem(shoppingItemId).toBlocking().first();
                        }
                    } else if (onList > 0) {
                        ShoppingItem item = new ShoppingItem();
                        if (!TextUtils.isEmpty(mealId) && !TextUtils.isEmpty(ingredientId)) {
                            item.mealId = mealId;
                            item.ingredientId = ingredientId;
                        } else if (!TextUtils.isEmpty(dealId)) {
                            item.dealId = dealId;
                        } else {
                            item.name = name;
                        }
                        item.checked = checked > 0;
                        List<ShoppingItem> updatedItems = mTorsaliaApi.addShoppingItems(new JsonField<>(Arrays.asList(item)))//
                                .toBlocking()//
                                .first();
                        if (!updatedItems.isEmpty()) {
                            ContentProviderOperation op = ContentProviderOperation.newUpdate(TorsaliaContract.silenceUri(TorsaliaContract.ShoppingList.CONTENT_URI))//
                                    .withSelection("_id=?", new String[]{id})//
                                    .withValues(updatedItems.get(0).toContentValues())//
                                    .withValue("dirty_flag", 0)//
                                    .build();
                            batchOperation.add(op);
                        }
                        // Skips the generic flag-clearing update, which this branch's own update
                        // replaces.
                        continue;
                    }
                } catch (NoSuchElementException e) {
                    Crashlytics.logException(e);
                    continue;
                }
                // The selection also matches the on_list value read above. If the user toggled the
                // row in the meantime, it stays dirty and is not lost.
                ContentProviderOperation op = ContentProviderOperation.newUpdate(TorsaliaContract.silenceUri(TorsaliaContract.ShoppingList.CONTENT_URI))//
                        .withSelection("_id=? AND on_list=?", new String[]{id, onList > 0 ? "1" : "0"})//
                        .withValue("dirty_flag", 0)//
                        .build();
                batchOperation.add(op);
            }
        } finally {
            cursor.close();
        }
        // All removals go in one request after the cursor is closed. Their flag-clearing updates
        // are already in the batch.
        if (!itemsToRemove.isEmpty()) {
            mTorsaliaApi.deleteShoppingItems(new ListField<>(itemsToRemove))//
                    .toBlocking()//
                    .first();
        }
        // The full list is pulled when the sync notifies, or on a full sync.
        if (notify || !userDataOnly) {
            // The pull is appended after the push operations, so it reaches the provider in the
            // same batch.
            fetchShoppingList(batchOperation, notify);
        }
    }

    @Override
    public Uri getObservableUri() {
        // Observers of the shopping list table are told about changes that use this unsilenced
        // URI.
        return TorsaliaContract.ShoppingList.CONTENT_URI;
    }

    /**
     * Fetches that do not notify use the silenced URI, so observers are not told of the change.
     */
    public void fetchShoppingList(List<ContentProviderOperation> batchOperation, boolean notify) {
        Uri uri = TorsaliaContract.ShoppingList.CONTENT_URI;
        if (!notify) {
            uri = TorsaliaContract.silenceUri(uri);
        }
        List<ShoppingItem> items = mTorsaliaApi.getShoppingList()//
                .toBlocking()//
                .first();

        // Only clean rows are deleted. Example: a row added offline with dirty_flag 1 remains next
        // to the freshly inserted server rows until a later sync pushes it.
        ContentProviderOperation deleteOp = ContentProviderOperation.newDelete(uri)//
                .withSelection("dirty_flag=0", null)//
                .build();
        batchOperation.add(deleteOp);
        for (ShoppingItem item : items) {
            ContentProviderOperation op = ContentProviderOperation.newInsert(uri)//
                    .withValues(item.toContentValues())//
                    .withValue("dirty_flag", 0)//
                    .build();
            batchOperation.add(op);

            // A deal attached to an item is inserted into the deals table at the unsilenced URI,
            // whatever notify is.
            if (item.getDeal() != null) {
                ContentProviderOperation dealOp = ContentProviderOperation.newInsert(TorsaliaContract.Deals.CONTENT_URI)//
                        .withValues(item.getDeal().toContentValues())//
                        .build();
                batchOperation.add(dealOp);
            }
        }
    }

    /**
     * Called from removeFromList once the local update has finished.
     */
    public interface OperationCompleteCallback {
        void onComplete();
    }

    /**
     * Each index constant must match its column's position in PROJECTION. dirty_flag, at position
     * 8, has no index constant.
     */
    public interface ShoppingListQuery {
        String[] PROJECTION = {"_id", "shopping_item_id", "product_name",//
                "deal_id", "on_list", "checked",//
                "meal_id", "ingredient_id", "dirty_flag"};

        int ID = 0;
        int SHOPPING_ITEM_ID = 1;
        int NAME = 2;
        int DEAL_ID = 3;
        int ON_LIST = 4;
        int CHECKED = 5;
        int MEAL_ID = 6;
        int INGREDIENT_ID = 7;
    }
}
