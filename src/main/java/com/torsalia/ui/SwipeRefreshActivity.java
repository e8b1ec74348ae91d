/*
 * Provides a screen built on a swipe-refresh layout whose list is an EmptyRecyclerView, plus
 * helpers subclasses use to give that list an adapter, an empty view and a layout manager. Each
 * setter stores its value in a field and passes it to the list only when the list already exists,
 * that is, after onCreate has run. A setter called before then only stores the value.
 */
package com.torsalia.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torsalia.R;
import com.torsalia.ui.widget.EmptyRecyclerView;

public class SwipeRefreshActivity extends BaseActivity {
    private EmptyRecyclerView mRecyclerView;

    private RecyclerView.Adapter mAdapter;

    private View mEmptyView;

    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_swipe_refresh);
        // The layout must contain an EmptyRecyclerView with id android.R.id.list; the cast fails
        // if that view has another type.
        mRecyclerView = (EmptyRecyclerView) findViewById(android.R.id.list);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    protected void setAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
        // Before onCreate finds the list, the adapter is only kept in mAdapter.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(adapter);
        }
    }

    protected void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        if (mRecyclerView != null) {
            // The EmptyRecyclerView decides when to show this view instead of the list.
            mRecyclerView.setEmptyView(emptyView);
        }
    }

    protected void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(layoutManager);
        }
    }
}
