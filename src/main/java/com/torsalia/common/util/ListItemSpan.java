package com.torsalia.common.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * Indents a list item and draws its marker on the first line: a bullet for -1, "n." for n >= 1.
 */
public class ListItemSpan implements LeadingMarginSpan {
    // room for a marker such as "10.", in pixels
    private static final int MARGIN = 60;

    private final String mMarker;

    public ListItemSpan(int number) {
        // Any negative number gives the bullet, and 0 gives "0.". For example, 3 gives "3.".
        mMarker = number < 0 ? "\u2022" : number + ".";
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // Every line gets the same margin, so wrapped lines line up with the text of the first
        // line.
        return MARGIN;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        // This is called for every line of the paragraph. The marker goes only on the line where
        // the span starts.
        if (((Spanned) text).getSpanStart(this) == start) {
            c.drawText(mMarker, x, baseline, p);
        }
    }
}
