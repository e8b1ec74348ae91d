/*
 * Expandable cursor-tree adapter whose child cursors load asynchronously. When the tree asks for a
 * group's children, it starts or restarts a LoaderManager loader keyed by the group's row id and
 * returns nothing for now. The loader, built by the subclass, delivers its cursor through the
 * shared callbacks. These map the id back to the group position recorded at request time and pass
 * the cursor to setChildrenCursor. Group and child rows are bound by column-index arrays held here
 * rather than in the superclass.
 */
package com.torsalia.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.torsalia.common.util.ViewHolder;

public abstract class GroupListAdapter extends SimpleCursorTreeAdapter {

    private static final String TAG = GroupListAdapter.class.getSimpleName();
    private final LoaderManager mLoaderManager;
    /**
     * Maps each loader id (a group row id) to the group position it was last requested from;
     * filled in getChildrenCursor and read by the callbacks.
     */
    private final SparseIntArray mGroupPositions;
    private final Context mContext;
    private final int[] mGroupFrom;
    private final int[] mGroupTo;
    private final int[] mChildFrom;
    private final int[] mChildTo;
    private final LoaderManager.LoaderCallbacks<Cursor> mCallbacks =
            new LoaderManager.LoaderCallbacks<Cursor>() {

                @Override
                public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // An id that was never recorded maps to position 0, since SparseIntArray.get
                    // defaults to 0.
                    int groupPosition = getGroupPosition(id);
                    Cursor group = getGroup(groupPosition);
                    return getChildrenLoader(group);
                }

                @Override
                public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                    int id = loader.getId();
                    int groupPosition = getGroupPosition(id);
                    // A NullPointerException from setChildrenCursor is logged, and that load
                    // result is dropped.
                    try {
                        setChildrenCursor(groupPosition, data);
                    } catch (NullPointerException e) {
                        Log.w(TAG, "Adapter expired, try again on the next query");
                    }
                }

                @Override
                public void onLoaderReset(Loader<Cursor> loader) {
                    int id = loader.getId();
                    int groupPosition = getGroupPosition(id);
                    try {
                        setChildrenCursor(groupPosition, null);
                    } catch (NullPointerException e) {
                        Log.w(TAG, "Adapter expired, try again on the next query");
                    }
                }
            };

    public GroupListAdapter(
            Context context, LoaderManager loaderManager,
            int groupLayout, int[] groupFrom, int[] groupTo,
            int childLayout, int[] childFrom, int[] childTo) {
        // No column names or view ids go to the superclass; binding uses the from and to arrays
        // stored below, through bindView.
        super(context, null, groupLayout, null, null, childLayout, null, null);
        mContext = context;
        mLoaderManager = loaderManager;
        mGroupPositions = new SparseIntArray();
        mGroupFrom = groupFrom;
        mGroupTo = groupTo;
        mChildFrom = childFrom;
        mChildTo = childTo;
    }

    @Override
    protected final Cursor getChildrenCursor(Cursor groupCursor) {
        int groupPosition = groupCursor.getPosition();
        // The row id is narrowed to int to serve as the loader id.
        int groupCursorId = (int) getGroupId(groupPosition);
        mGroupPositions.put(groupCursorId, groupPosition);

        Loader<Cursor> loader = mLoaderManager.getLoader(groupCursorId);
        // A live loader is restarted so it runs a fresh query; a missing or reset one is
        // initialised, which may deliver a result it already holds.
        if (loader != null && !loader.isReset()) {
            mLoaderManager.restartLoader(groupCursorId, null, mCallbacks);
        } else {
            mLoaderManager.initLoader(groupCursorId, null, mCallbacks);
        }
        // Returning null leaves the group childless until onLoadFinished supplies the cursor.
        return null;
    }

    protected Context getContext() {
        return mContext;
    }

    protected abstract Loader<Cursor> getChildrenLoader(Cursor group);

    private int getGroupPosition(int id) {
        return mGroupPositions.get(id);
    }

    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
        bindView(view, cursor, mGroupFrom, mGroupTo);
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
        bindView(view, cursor, mChildFrom, mChildTo);
    }

    /**
     * For each target view id found in the row, a ViewBinder gets the first chance. Otherwise the
     * column at the same index in from is read as a string, with null becoming empty, and set as
     * text or image. Any other view type throws.
     */
    private void bindView(View view, Cursor cursor, int[] from, int[] to) {
        SimpleCursorTreeAdapter.ViewBinder viewBinder = getViewBinder();
        for (int i = 0; i < to.length; i++) {
            View v = ViewHolder.get(view, to[i]);
            if (v != null) {
                boolean bound = false;
                if (viewBinder != null) {
                    bound = viewBinder.setViewValue(v, cursor, from[i]);
                }
                if (!bound) {
                    String text = cursor.getString(from[i]);
                    if (text == null) {
                        text = "";
                    }
                    if (v instanceof TextView) {
                        setViewText((TextView) v, text);
                    } else if (v instanceof ImageView) {
                        setViewImage((ImageView) v, text);
                    } else {
                        throw new IllegalStateException(
                                "SimpleCursorTreeAdapter can bind values only to TextView and ImageView!");
                    }
                }
            }
        }
    }

}
