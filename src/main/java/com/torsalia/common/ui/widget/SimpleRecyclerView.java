/*
 * A RecyclerView that sets itself up from XML attributes: a column count picks either a linear or
 * a grid layout manager, item padding is added as a decoration, and dividers are added when both a
 * drawable and a showDividers mask are given. The divider mask uses the LinearLayout
 * SHOW_DIVIDER_* flags, so one value can ask for the beginning, middle and end dividers together.
 */
package com.torsalia.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torsalia.common.R;

public class SimpleRecyclerView extends RecyclerView {

    public SimpleRecyclerView(Context context) {
        this(context, null);
    }

    public SimpleRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes are read into locals first because the TypedArray is recycled before any of
        // them are used.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleRecyclerView);
        int horizontalPadding = a.getDimensionPixelSize(R.styleable.SimpleRecyclerView_itemPaddingHorizontal, 0);
        int verticalPadding = a.getDimensionPixelSize(R.styleable.SimpleRecyclerView_itemPaddingVertical, 0);

        int columns = a.getInt(R.styleable.SimpleRecyclerView_columns, 1);

        Drawable divider = a.getDrawable(R.styleable.SimpleRecyclerView_divider);
        int showDividers = a.getInt(R.styleable.SimpleRecyclerView_showDividers, 0);
        a.recycle();

        setColumns(columns);
        // The same horizontal value pads both the left and right sides, and the vertical value
        // pads both the top and bottom.
        setItemPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        if (divider != null && showDividers != LinearLayout.SHOW_DIVIDER_NONE) {
            boolean beginning = bitmaskHasFlag(showDividers, LinearLayout.SHOW_DIVIDER_BEGINNING);
            boolean end = bitmaskHasFlag(showDividers, LinearLayout.SHOW_DIVIDER_END);
            boolean middle = bitmaskHasFlag(showDividers, LinearLayout.SHOW_DIVIDER_MIDDLE);
            addItemDecoration(new DividerItemDecoration(divider, beginning, end, middle));
        }
    }

    public void setItemPadding(int left, int top, int right, int bottom) {
        // Each call adds another decoration, and any decorations added earlier stay in place.
        addItemDecoration(new PaddingDecorator(left, top, right, bottom));
    }

    public void setColumns(int columns) {
        // Exactly one column gives a linear list. Any other count is passed to GridLayoutManager
        // as its span count, and a new manager replaces the old one on each call.
        if (columns == 1) {
            setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            setLayoutManager(new GridLayoutManager(getContext(), columns));
        }
    }

    private static boolean bitmaskHasFlag(int mask, int flag) {
        // Every bit of the flag must be set. With the LinearLayout values MIDDLE=2 and END=4, the
        // mask 6 matches END because 6 & 4 equals 4.
        return (mask & flag) == flag;
    }
}
