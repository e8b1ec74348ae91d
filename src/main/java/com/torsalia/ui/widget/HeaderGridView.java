/*
 * Gives a GridView header rows that scroll with it. Each header is wrapped in a full-width
 * container. When headers exist, setAdapter puts the adapter inside HeaderAdapter, and every
 * measure pass passes the grid's current column count to it. HeaderAdapter counts header cells as
 * headers times columns, serves those cells itself and sends later positions to the wrapped
 * adapter, shifted down by that count. A column count change notifies observers, so the grid
 * rebuilds its rows.
 */
package com.torsalia.ui.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView whose header views scroll with the grid, each taking a full row above the adapter's
 * items. Headers must be added before setAdapter.
 */
public class HeaderGridView extends GridView {
    private final List<View> mHeaderViews = new ArrayList<>();

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        // The grid is given this wrapper, not the header itself, so the wrapper's measure override
        // can widen it.
        FrameLayout container = new FullWidthLayout(getContext());
        container.addView(v);
        mHeaderViews.add(container);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed straight through, so the grid can still be cleared.
        super.setAdapter(adapter == null || mHeaderViews.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is known only once measured (auto_fit).
        if (getAdapter() instanceof HeaderAdapter) {
            ((HeaderAdapter) getAdapter()).setNumColumns(getNumColumns());
        }
    }

    /**
     * Lays its header out across the whole grid although the grid gives it one column.
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Example: a grid measured at 720 wide with 16 padding on each side gives each header
            // exactly 688, whatever column width the grid offered.
            int width = HeaderGridView.this.getMeasuredWidth()
                    - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Puts each header in the first cell of its own row and fills the rest of that row with
     * invisible cells.
     */
    private class HeaderAdapter implements ListAdapter {
        private final ListAdapter mAdapter;
        private final DataSetObservable mDataSetObservable = new DataSetObservable();
        /**
         * Starts at 1, so the position math works before the first measure, with each header then
         * taking a single cell.
         */
        private int mNumColumns = 1;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        void setNumColumns(int numColumns) {
            // Zero or negative counts are ignored. An unchanged count does not notify, so a
            // measure pass that finds the same count triggers no further data change.
            if (numColumns > 0 && numColumns != mNumColumns) {
                mNumColumns = numColumns;
                mDataSetObservable.notifyChanged();
            }
        }

        private int getHeaderCells() {
            // Example: two headers on a 3-column grid take 6 cells, positions 0 to 5.
            return mHeaderViews.size() * mNumColumns;
        }

        @Override
        public int getCount() {
            return getHeaderCells() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Header cells have no item. With 6 header cells, position 7 maps to item 1 of the
            // wrapped adapter.
            return position < getHeaderCells() ? null : mAdapter.getItem(position - getHeaderCells());
        }

        @Override
        public long getItemId(int position) {
            // Header and filler cells answer -1, as they carry no id of their own.
            return position < getHeaderCells() ? -1 : mAdapter.getItemId(position - getHeaderCells());
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= getHeaderCells()) {
                return mAdapter.getView(position - getHeaderCells(), convertView, parent);
            }
            // With 3 columns, positions 0 and 3 are headers 0 and 1 (0/3 and 3/3). Positions 1, 2,
            // 4 and 5 become filler cells.
            if (position % mNumColumns == 0) {
                return mHeaderViews.get(position / mNumColumns);
            }
            // GridView takes a row's height from its last cell, so the filler matches the header,
            // which the grid has measured by now.
            View placeholder = new View(parent.getContext());
            // INVISIBLE keeps the filler's space, unlike GONE, so the row keeps the header's
            // height.
            placeholder.setVisibility(INVISIBLE);
            placeholder.setMinimumHeight(mHeaderViews.get(position / mNumColumns).getMeasuredHeight());
            return placeholder;
        }

        @Override
        public int getItemViewType(int position) {
            // Header cells are never recycled.
            return position < getHeaderCells()
                    ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : mAdapter.getItemViewType(position - getHeaderCells());
        }

        @Override
        public int getViewTypeCount() {
            // The header type is a negative constant outside this count, so it needs no slot among
            // the wrapped adapter's types.
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            // Always false, so the grid's own empty view stays hidden while headers are present,
            // even with no items.
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because header and filler cells are disabled, so the grid must ask isEnabled
            // for each position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // A tap on a header or filler row is ignored; item positions defer to the wrapped
            // adapter after the shift.
            return position >= getHeaderCells() && mAdapter.isEnabled(position - getHeaderCells());
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // An observer joins both this adapter's own observable, which fires on column changes,
            // and the wrapped adapter, which fires on data changes. Unregistering removes it from
            // both.
            mDataSetObservable.registerObserver(observer);
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mDataSetObservable.unregisterObserver(observer);
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
