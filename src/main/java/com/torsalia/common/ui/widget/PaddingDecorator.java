package com.torsalia.common.ui.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Pads every item by the same offsets, so two neighbours are spaced by the sum of their sides.
 */
public class PaddingDecorator extends RecyclerView.ItemDecoration {
    private final int mLeft;
    private final int mTop;
    private final int mRight;
    private final int mBottom;

    /**
     * With padding 8, two stacked items sit 16 apart, while the list edges get 8.
     */
    public PaddingDecorator(int padding) {
        this(padding, padding, padding, padding);
    }

    public PaddingDecorator(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mLeft, mTop, mRight, mBottom);
    }
}
