/*
 * Wraps another SimpleRecyclerAdapter and adds an optional header row first and an optional footer
 * row last. When a header is present, inner positions shift by one. Inner notifications pass
 * through a registered observer that maps them to outer positions. View type, binding and item
 * lookups are forwarded with the reverse mapping. For example, an inner adapter with 3 items, a
 * header and a footer gives 5 rows: the header at 0, items at 1 to 3 and the footer at 4.
 */
package com.torsalia.common.ui.widget;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class HeaderFooterAdapterWrapper<T> extends SimpleRecyclerAdapter<T> {

    /**
     * Reserved view types for the two extra rows. The inner adapter's own view types must differ
     * from these.
     */
    protected static final int ITEM_VIEW_TYPE_HEADER = -823623771;
    protected static final int ITEM_VIEW_TYPE_FOOTER = -743434346;

    protected SimpleRecyclerAdapter<T> mAdapter;
    /**
     * Re-raises the inner adapter's changes on this adapter, with positions offset past the
     * header.
     */
    private RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(toExternalPosition(positionStart), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(toExternalPosition(positionStart), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(toExternalPosition(positionStart), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(toExternalPosition(positionStart), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyItemMoved(toExternalPosition(fromPosition), toExternalPosition(toPosition));
        }
    };

    protected View mHeader;
    protected View mFooter;

    public HeaderFooterAdapterWrapper(SimpleRecyclerAdapter<T> adapter) {
        setAdapter(adapter);
    }

    public HeaderFooterAdapterWrapper(SimpleRecyclerAdapter<T> adapter, View header, View footer) {
        mHeader = header;
        mFooter = footer;
        setAdapter(adapter);
    }

    public void setAdapter(SimpleRecyclerAdapter<T> adapter) {
        // The old adapter is detached first, so its later changes no longer notify this wrapper.
        if(mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
        }
        mAdapter = adapter;
        if(adapter != null) {
            adapter.registerAdapterDataObserver(mAdapterDataObserver);
        }
        notifyDataSetChanged();
    }

    public SimpleRecyclerAdapter getAdapter() {
        return mAdapter;
    }

    public void setHeader(View header) {
        mHeader = header;
        notifyDataSetChanged();
    }

    public void setFooter(View footer) {
        mFooter = footer;
        notifyDataSetChanged();
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SimpleViewHolder viewHolder;
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            // Header and footer holders wrap the views handed to this wrapper rather than
            // inflating new ones.
            viewHolder = new SimpleViewHolder(mHeader);
        } else if (viewType == ITEM_VIEW_TYPE_FOOTER) {
            viewHolder = new SimpleViewHolder(mFooter);
        } else {
            viewHolder = mAdapter.onCreateViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        if (isHeader(position) || isFooter(position)) {
            // header and footer views are bound by their owners
        } else {
            mAdapter.onBindViewHolder(holder, toInternalPosition(position));
        }
    }

    public int toInternalPosition(int position) {
        // With a header present, outer row 1 is inner item 0.
        return mHeader != null ? position - 1 : position;
    }

    public int toExternalPosition(int position) {
        return mHeader != null ? position + 1 : position;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return ITEM_VIEW_TYPE_HEADER;
        } else if (isFooter(position)) {
            return ITEM_VIEW_TYPE_FOOTER;
        }
        return mAdapter.getItemViewType(toInternalPosition(position));
    }

    @Override
    public int getItemCount() {
        int itemCount = mAdapter != null ? mAdapter.getItemCount() : 0;
        if(mHeader != null) {
            itemCount++;
        }
        if(mFooter != null) {
            itemCount++;
        }
        return itemCount;
    }

    public boolean isHeader(int position) {
        return mHeader != null && position == 0;
    }

    public boolean isFooter(int position) {
        // Depends on getItemCount, so the footer is always the final row. With an empty inner
        // adapter and no header it is row 0.
        return mFooter != null && position == getItemCount()-1;
    }

    public void attachTo(RecyclerView view) {
        RecyclerView.LayoutManager layout = view.getLayoutManager();
        if(layout instanceof GridLayoutManager) {
            // The span count is read once here. Header and footer span the full width, inner rows
            // always take one span, and any lookup set before is replaced.
            final int spanCount = ((GridLayoutManager) layout).getSpanCount();
            ((GridLayoutManager) layout).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isHeader(position) || isFooter(position) ? spanCount : 1;
                }
            });
        }
        view.setAdapter(this);
    }

    @Override
    public T getItem(int position) {
        // Takes an outer position and converts it before it reaches the inner adapter.
        return mAdapter.getItem(toInternalPosition(position));
    }

}
