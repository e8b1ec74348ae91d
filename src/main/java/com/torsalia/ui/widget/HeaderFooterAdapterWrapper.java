/*
 * Presents an inner cursor adapter's items in a RecyclerView with an optional header view before
 * them and an optional footer view after them. When a header is set, positions shift by one, both
 * when binding and when passing on the inner adapter's change notifications through a registered
 * observer. Cursor, item, view-binder and click calls go straight to the inner adapter. attachTo
 * also makes the header and footer span a full row in a grid.
 */
package com.torsalia.ui.widget;

import android.database.Cursor;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public class HeaderFooterAdapterWrapper extends SimpleRecyclerCursorAdapter {

    /**
     * Header and footer use fixed sentinel types, so an inner view type equal to either would be
     * created as a header or footer holder.
     */
    private static final int ITEM_VIEW_TYPE_HEADER = -823623771;

    private static final int ITEM_VIEW_TYPE_FOOTER = -743434346;

    private SimpleRecyclerCursorAdapter mAdapter;
    private View mHeader;
    private View mFooter;
    private RecyclerView.AdapterDataObserver mAdapterDataObserver =
            new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    // Inner positions gain one when a header is present; counts pass through
                    // unchanged.
                    notifyItemRangeChanged(toExternalPosition(positionStart), itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    // The payload is dropped, and the range is reported as a plain change.
                    onItemRangeChanged(positionStart, itemCount);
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
                    // Reported as a single item move from the shifted start to the shifted target.
                    notifyItemMoved(toExternalPosition(fromPosition),
                            toExternalPosition(toPosition));
                }
            };

    public HeaderFooterAdapterWrapper(SimpleRecyclerCursorAdapter adapter) {
        setAdapter(adapter);
    }

    /**
     * The old adapter's observer is removed first, so its later changes are no longer forwarded.
     */
    public void setAdapter(SimpleRecyclerCursorAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mAdapterDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerAdapterDataObserver(mAdapterDataObserver);
        }
        notifyDataSetChanged();
    }

    public SimpleRecyclerCursorAdapter getAdapter() {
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
        // Header and footer holders wrap the stored views directly, and the inner adapter never
        // sees these types.
        return viewType == ITEM_VIEW_TYPE_HEADER ?
                new SimpleViewHolder(mHeader) :
                viewType == ITEM_VIEW_TYPE_FOOTER ?
                        new SimpleViewHolder(mFooter) :
                        mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        // Header and footer have nothing to bind; other positions are shifted before they reach
        // the inner adapter.
        if (!isHeader(position) && !isFooter(position)) {
            mAdapter.onBindViewHolder(holder, toInternalPosition(position));
        }
    }

    /**
     * With a header, position 3 here is inner position 2; without one, positions match.
     */
    private int toInternalPosition(int position) {
        return mHeader != null ?
                position - 1 :
                position;
    }

    private int toExternalPosition(int position) {
        return mHeader != null ?
                position + 1 :
                position;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ?
                ITEM_VIEW_TYPE_HEADER :
                isFooter(position) ?
                        ITEM_VIEW_TYPE_FOOTER :
                        mAdapter.getItemViewType(toInternalPosition(position));
    }

    @Override
    public int getItemCount() {
        // Five inner items with both header and footer give 7 positions: header at 0, items at 1
        // to 5, footer at 6.
        int itemCount = mAdapter != null ? mAdapter.getItemCount() : 0;
        if (mHeader != null) {
            itemCount++;
        }
        return mFooter != null ? itemCount + 1 : itemCount;
    }

    public boolean isHeader(int position) {
        return mHeader != null && position == 0;
    }

    public boolean isFooter(int position) {
        // Compares against the current count, so the footer stays at the last position as items
        // change.
        return mFooter != null && position == getItemCount() - 1;
    }

    @Override
    public void setViewBinder(ViewBinder viewBinder) {
        mAdapter.setViewBinder(viewBinder);
    }

    /**
     * Call this after the layout manager is set, since it reads the manager to install the span
     * lookup; it then sets this wrapper as the view's adapter.
     */
    public void attachTo(RecyclerView view) {
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(
                    new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Header and footer take every span so each fills a row, while each
                            // item takes one.
                            return isHeader(position) || isFooter(position) ?
                                    spanCount :
                                    1;
                        }
                    });
        }
        view.setAdapter(this);
    }

    @Override
    public void swapCursor(Cursor cursor) {
        mAdapter.swapCursor(cursor);
    }

    @Override
    public Cursor getCursor() {
        return mAdapter.getCursor();
    }

    @Override
    public Cursor getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mAdapter.setOnItemClickListener(onItemClickListener);
    }
}
