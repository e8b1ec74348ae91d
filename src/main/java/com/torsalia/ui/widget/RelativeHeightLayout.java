/*
 * Reads its relative height and minimum height from layout attributes once. In every measure pass
 * it then forces an exact height derived from the parent's measured height, and it leaves the
 * width spec to LinearLayout.
 */
package com.torsalia.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torsalia.R;

/**
 * Vertical layout that renders itself at a relative height of its parent, bounded below by a minimum height
 * and above by the parent's height.
 */
public class RelativeHeightLayout extends LinearLayout {
    private final float mRelativeHeight;

    private final int mMinHeight;

    public RelativeHeightLayout(Context context) {
        this(context, null);
    }

    public RelativeHeightLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelativeHeightLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Calls super directly because the override below only rejects other orientations and
        // never stores one.
        super.setOrientation(VERTICAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RelativeHeightLayout);

        mMinHeight = typedArray.getDimensionPixelSize(R.styleable.RelativeHeightLayout_layoutMinHeight, 0);
        // Read with base 1, so 50% gives 0.5. An unset fraction gives 0.75, and an unset minimum
        // gives 0.
        mRelativeHeight = typedArray.getFraction(R.styleable.RelativeHeightLayout_relativeHeight, 1, 1, 0.75f);
        typedArray.recycle();
    }

    @Override
    public void setOrientation(int orientation) {
        if (orientation != VERTICAL) {
            throw new UnsupportedOperationException("only vertical orientation is supported");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Needs a ViewGroup parent. Example: a 1000 px parent and 0.75 give 750; a 900 px minimum
        // raises that to 900; a 1200 px minimum is cut back to 1000.
        final int parentHeight = ((ViewGroup) getParent()).getMeasuredHeight();
        int height = (int) (parentHeight * mRelativeHeight);
        height = Math.max(height, mMinHeight);
        height = Math.min(height, parentHeight);
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
