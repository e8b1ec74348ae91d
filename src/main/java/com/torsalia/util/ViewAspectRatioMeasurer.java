package com.torsalia.util;

import android.view.View;

/**
 * Computes view dimensions that keep width / height = aspectRatio within the given measure specs.
 */
public class ViewAspectRatioMeasurer {

    /**
     * Width divided by height; 0 would make the divisions below yield Infinity or NaN.
     */
    private double aspectRatio;

    /**
     * Null until measure() runs; the getters throw before then.
     */
    private Integer measuredWidth = null;
    private Integer measuredHeight = null;

    public ViewAspectRatioMeasurer(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        measure(widthMeasureSpec, heightMeasureSpec, aspectRatio);
    }

    public void measure(int widthMeasureSpec, int heightMeasureSpec, double aspectRatio) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize;

        if (widthMode == View.MeasureSpec.UNSPECIFIED) {
            // Unbounded sides are treated as infinite, so only the other side limits the result.
            widthSize = Integer.MAX_VALUE;
        } else {
            widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        }

        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize;

        if (heightMode == View.MeasureSpec.UNSPECIFIED) {
            heightSize = Integer.MAX_VALUE;
        } else {
            heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        }

        if (heightMode == View.MeasureSpec.EXACTLY && widthMode == View.MeasureSpec.EXACTLY) {
            // Both dimensions are fixed so there's no much we can do about it
            measuredWidth = widthSize;
            measuredHeight = heightSize;
        } else if (heightMode == View.MeasureSpec.EXACTLY) {
            // Height is fixed, so size to width but at most our size (this may cause shrink)
            measuredWidth = (int) Math.min(widthSize, heightSize * aspectRatio);
            measuredHeight = (int) (measuredWidth / aspectRatio);
        } else if (widthMode == View.MeasureSpec.EXACTLY) {
            // Width is fixed, so size to height but at most our size (this may cause shrink)
            measuredHeight = (int) Math.min(heightSize, widthSize / aspectRatio);
            measuredWidth = (int) (measuredHeight * aspectRatio);
        } else {
            // Neither is fixed, so grow one dimension until we're full (could be both dimensions)

            // Compare the views aspect ratio with our span to see how we should grow
            if (widthSize > heightSize * aspectRatio) {
                // We're wider, so grow height until we're full
                measuredHeight = heightSize;
                measuredWidth = (int) (measuredHeight * aspectRatio);
            } else {
                // We're taller, so grow width until we're full
                measuredWidth = widthSize;
                measuredHeight = (int) (measuredWidth / aspectRatio);
            }
        }
    }

    public int getMeasuredWidth() {
        if (measuredWidth == null) {
            throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
        }

        return measuredWidth;
    }

    public int getMeasuredHeight() {
        if (measuredHeight == null) {
            throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
        }

        return measuredHeight;
    }
}
