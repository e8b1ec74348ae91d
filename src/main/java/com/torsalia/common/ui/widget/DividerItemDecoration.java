/*
 * Reserves room for dividers in getItemOffsets and paints the drawable into that same room in
 * onDraw. Both passes ask hasTop and hasBottom, so the gap and the painted strip match. The
 * drawable's intrinsic height sets both, and the strip spans the list between its horizontal
 * padding.
 */
package com.torsalia.common.ui.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider above the first item, below the last and/or between items of a vertical list,
 * at the outer edge of each item's decorated bounds.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;
    private final boolean mBeginning;
    private final boolean mEnd;
    private final boolean mMiddle;

    public DividerItemDecoration(Drawable divider, boolean beginning, boolean end, boolean middle) {
        mDivider = divider;
        mBeginning = beginning;
        mEnd = end;
        mMiddle = middle;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views with no adapter position get no offsets and no divider, in both passes.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int height = mDivider.getIntrinsicHeight();
        // With beginning and middle on and end off, a three-item list gives positions 0, 1 and 2 a
        // top gap of the intrinsic height each, and none gets a bottom gap.
        outRect.set(0, hasTop(position) ? height : 0, 0, hasBottom(position, state.getItemCount()) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = mDivider.getIntrinsicHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            // Adding the translation keeps the divider moving with items that an animator is
            // sliding.
            int dy = Math.round(child.getTranslationY());
            if (hasTop(position)) {
                // The decorated top already includes the gap from getItemOffsets, so the strip
                // from here down by height fills that gap.
                int top = lm.getDecoratedTop(child) + dy;
                mDivider.setBounds(left, top, right, top + height);
                mDivider.draw(c);
            }
            if (hasBottom(position, state.getItemCount())) {
                int bottom = lm.getDecoratedBottom(child) + dy;
                mDivider.setBounds(left, bottom - height, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    /**
     * Middle dividers sit above every item but the first.
     */
    private boolean hasTop(int position) {
        return position == 0 ? mBeginning : mMiddle;
    }

    private boolean hasBottom(int position, int count) {
        // Only the last item can get a bottom divider; middle dividers are always drawn as tops.
        return mEnd && position == count - 1;
    }
}
