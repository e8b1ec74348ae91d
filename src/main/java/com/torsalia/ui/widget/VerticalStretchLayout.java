package com.torsalia.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torsalia.R;

/**
 * A vertical layout that stretches its children unless the minimum child height is reached. Otherwise resizes.
 * Requires explicit height definition (wrap contents, match parent or numeric).
 */
public class VerticalStretchLayout extends LinearLayout {

    /**
     * Child height floor in pixels, read from the minChildHeight attribute; 0 when unset, so no
     * floor applies.
     */
    private final int mMinChildHeight;

    public VerticalStretchLayout(Context context) {
        this(context, null);
    }

    public VerticalStretchLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalStretchLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Calls the super version directly because the override below only accepts VERTICAL and
        // never passes it on.
        super.setOrientation(LinearLayout.VERTICAL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalStretchLayout);
        mMinChildHeight = a.getDimensionPixelSize(R.styleable.VerticalStretchLayout_minChildHeight, 0);
        a.recycle();
    }

    // Don't allow any changes to orientation
    @Override
    public void setOrientation(int orientation) {
        // VERTICAL is silently accepted (no-op) so inflation or callers that set it explicitly
        // still work.
        if (orientation != LinearLayout.VERTICAL) {
            throw new UnsupportedOperationException("only vertical orientation is supported");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Lets LinearLayout resolve this layout's own height first; that height is then shared
        // among the children.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int totalHeight = getMeasuredHeight();

        // Count non-gone children
        int numChildren = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                numChildren++;
            }
        }

        // Divide height by number of visible children rounded up
        int childHeight = (int) Math.ceil((1.0 * totalHeight) / numChildren);
        // Below the floor every child is raised to the minimum, e.g. 300px over 10 children gives
        // 30px, but with a 48px floor each gets 48px.
        childHeight = Math.max(childHeight, mMinChildHeight);

        // Stretch children
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children are measured too, at the same height, though they were not counted in
            // numChildren.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }

        // Resize if min height was triggered
        if (childHeight == mMinChildHeight) {
            int resizedHeight = childHeight * numChildren;
            // Grows the layout beyond its measured height so all children at the floor fit, e.g.
            // 10 children at 48px give 480px.
            setMeasuredDimension(getMeasuredWidth(), resizedHeight);
        }
    }
}
