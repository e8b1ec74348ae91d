package com.torsalia.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager for a row of a vertical list: unless its height is exact, it takes the height of its
 * tallest page, where a ViewPager alone would measure to nothing.
 */
public class HorizontalListView extends ViewPager {

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass adds the pages in range.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An exact height is kept as given. Otherwise each page is measured again at its own width
        // with no height limit.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            // Only the pages now attached are counted, so a taller page added later grows the
            // pager on a later measure.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // The second pass fixes the height. Pages 80 and 120 high with 8 padding at top and
            // bottom give 136.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }
}
