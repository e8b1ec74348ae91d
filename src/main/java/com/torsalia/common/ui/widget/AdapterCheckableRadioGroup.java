/*
 * Fills this radio group with one vertically stacked child view per item of a ListAdapter, and
 * rebuilds the children when the adapter reports a change. Each child's id is set to its adapter
 * position, so the checked radio button id is read back as the selected position. The shared
 * observer is registered with the adapter only while the view is attached to a window, and
 * invalidation clears the adapter and every child.
 */
package com.torsalia.common.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

public class AdapterCheckableRadioGroup extends CheckableRadioGroup {
    private ListAdapter mAdapter;
    /**
     * Created once in the constructor and reused for every adapter given to this group.
     */
    private DataSetObserver mObserver;

    public AdapterCheckableRadioGroup(Context context) {
        this(context, null);
    }

    public AdapterCheckableRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mObserver = new ReloadingDataSetObserver();
    }

    /**
     * Detaches the observer from the old adapter before swapping, so a replaced adapter can no
     * longer trigger reloads here; a null adapter clears all children. The observer is registered
     * only while the view is attached to a window.
     */
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null && ViewCompat.isAttachedToWindow(this)) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        reloadViews();
        if (mAdapter != null && ViewCompat.isAttachedToWindow(this)) {
            mAdapter.registerDataSetObserver(mObserver);
        }
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * The new view is inserted before the old one is removed, so it ends up at the same index. For
     * example, at index 1 the old view is pushed to 2 and then dropped, which leaves the new view
     * at 1.
     */
    private void setViewAt(int pos, View newView) {
        if (pos < getChildCount()) {
            View view = getChildAt(pos);
            if (view != newView) {
                addView(newView, pos);
                removeView(view);
            }
        } else {
            addView(newView);
        }
    }

    public void reloadViews() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        int i;

        for (i = 0; i < count; i++) {
            // Passing the child at the same index lets the adapter rebind it instead of inflating
            // a new row. Past the current children, null is passed.
            View recycledView = i < getChildCount() ? getChildAt(i) : null;
            View newView = mAdapter.getView(i, recycledView, this);
            // Ids equal adapter positions, which is how getSelectedItemPosition turns the checked
            // id into a position.
            newView.setId(i);
            setViewAt(i, newView);
        }

        // drop the surplus children; the next one shifts into index i after each removal
        while (i < getChildCount()) {
            removeViewAt(i);
        }
        requestLayout();
    }

    public int getSelectedItemPosition() {
        return getCheckedRadioButtonId();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with onDetachedFromWindow so the adapter keeps no reference to this view while it
        // is off screen. setAdapter skips registration while the view is detached for the same
        // reason.
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
    }

    class ReloadingDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            reloadViews();
        }

        @Override
        public void onInvalidated() {
            // Invalidation empties the group and unregisters the observer from the adapter.
            setAdapter(null);
        }
    }

}
