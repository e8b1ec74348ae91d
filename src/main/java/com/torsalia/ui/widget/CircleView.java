/*
 * Draws a faint track ring and, over it, a primary-colored arc whose sweep is the progress times
 * 360 degrees, inside the view's padding. setProgress stores the value and invalidates the view,
 * so the next onDraw shows it.
 */
package com.torsalia.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.torsalia.R;

/**
 * Ring whose arc, from the top and clockwise, shows a progress between 0 and 1.
 */
public class CircleView extends View {
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private float mProgress;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        // 4dp converted to pixels, for example 8 px at density 2.
        mTrackPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mTrackPaint.setColor(0x22000000);
        // Copies the stroke style and width so both rings line up. Only the color is changed after
        // the copy.
        mProgressPaint.set(mTrackPaint);
        mProgressPaint.setColor(getResources().getColor(R.color.primary));
    }

    /**
     * The value is not clamped. Above 1 the arc covers the full ring, and a negative value sweeps
     * counterclockwise.
     */
    public void setProgress(float progress) {
        mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke so the ring stays inside the view.
        float inset = mTrackPaint.getStrokeWidth() / 2;
        mBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(mBounds, mTrackPaint);
        // -90 degrees is the top of the ring. For example, progress 0.25 sweeps 90 degrees, to the
        // right-hand side.
        canvas.drawArc(mBounds, -90, 360 * mProgress, false, mProgressPaint);
    }
}
