/*
 * A view holder that keeps its bound item and caches views looked up by id, so repeated get calls
 * skip findViewById.
 */
package com.torsalia.common.ui.widget;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class SimpleViewHolder<T> extends RecyclerView.ViewHolder {

    public T item;

    private SparseArray<View> mViews = new SparseArray<>();

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }

    public <V extends View> V get(int resId) {
        View res = mViews.get(resId);
        // A missing id is cached as null, which reads the same as an empty slot, so that lookup
        // repeats on every call.
        if (res == null) {
            res = itemView.findViewById(resId);
            mViews.put(resId, res);
        }
        // The cast is unchecked, so the caller's chosen View type must match the real view.
        return (V) res;
    }

    public void setItem(T item){
        this.item = item;
    }

    public T getItem(){
        return item;
    }

}
