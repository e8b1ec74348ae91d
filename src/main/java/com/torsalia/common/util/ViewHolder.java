/*
 * Caches child view lookups per parent in a SparseArray kept as the parent's tag, so repeated get
 * calls for one id skip findViewById.
 */
package com.torsalia.common.util;

import android.util.SparseArray;
import android.view.View;

public class ViewHolder {

    /**
     * Key for setTag(int, Object); views tagged here share one cache slot.
     */
    private static final int KEY_VIEW_HOLDER = 354364774;

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        if (view == null) {
            return null;
        }

        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag(KEY_VIEW_HOLDER);
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(KEY_VIEW_HOLDER, viewHolder);
        }

        View childView = viewHolder.get(id);
        // A null lookup is stored but still counts as a miss, so it is searched again on the next
        // call.
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }

        // Unchecked cast: asking for the wrong view type throws ClassCastException at the caller.
        return (T) childView;
    }
}
