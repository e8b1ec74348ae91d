/*
 * Mirrors a ListAdapter's items as the plain children of a LinearLayout. setAdapter moves the data
 * observer from the old adapter to the new one and populates at once. Later change or invalidate
 * notifications populate again.
 */
package com.torsalia.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * LinearLayout holding one child per adapter item, for short lists inside a scrolling parent.
 * Every change of the adapter's data rebuilds all children.
 */
public class AdapterLinearLayout extends LinearLayout {
    private ListAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }

        @Override
        public void onInvalidated() {
            populate();
        }
    };

    public AdapterLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Unregistering stops the old adapter from rebuilding this layout after it has been
            // replaced.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        populate();
    }

    private void populate() {
        // No views are reused: convertView is passed as null, so the adapter builds each item
        // anew. A null or empty adapter leaves no children.
        removeAllViews();
        if (mAdapter != null) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                addView(mAdapter.getView(i, null, this));
            }
        }
    }
}
