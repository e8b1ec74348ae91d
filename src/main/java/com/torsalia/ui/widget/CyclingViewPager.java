/*
 * Runs an auto-advancing, wrap-around pager. The caller's adapter is wrapped in an inner adapter
 * that, for more than one page, adds two padded positions so the last and first pages also sit
 * next to each other. A Handler timer moves forward one position after each interval plus a random
 * extra delay. It skips a step while a finger is down inside the view or when the callback
 * declines. When scrolling settles on a padded end, the inner listener jumps without animation to
 * the matching middle position and hides that selection from the caller's listener.
 */
package com.torsalia.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.SmoothViewPager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class CyclingViewPager extends SmoothViewPager {

    /**
     * Upper bound in milliseconds of the random extra delay added to each flip; with the default
     * interval each flip waits 4000 to 4999 ms.
     */
    public static final int FLIP_SLOP = 1000;

    public static final int DEFAULT_FLIP_INTERVAL = 4000;

    private boolean mIsTouching;
    private int mFlipInterval = DEFAULT_FLIP_INTERVAL;
    private Handler mHandler = new Handler();
    private Callback mCallback;
    private OnPageChangeListener mOnPageChangeListener;
    private PagerAdapter mPagerAdapter;
    /**
     * One flip advances a position with animation, wrapping to 0 through the modulo, then
     * schedules itself again, so the loop runs until stopFlipping is called or the adapter is
     * empty.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            // Returns without rescheduling, so flipping stays stopped until something calls
            // startFlipping again, such as setAdapter or a data change.
            if (getAdapter().getCount() == 0) {
                return;
            }
            // A touch or a callback veto skips only this step; the reschedule below still runs.
            if (!mIsTouching && (mCallback == null || mCallback.shouldFlip())) {
                setCurrentItem((getCurrentItem() + 1) % getTotal(), true);
            }
            startFlipping();
        }
    };
    private Rect mRect;

    public CyclingViewPager(final Context context) {
        this(context, null);
    }

    public CyclingViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        super.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The padded count is 0 with no adapter, n itself for 0 or 1 pages, and n + 2
                // otherwise; with n = 3 the five positions show pages 0, 1, 2, 0, 1.
                return mPagerAdapter == null ? 0
                        : mPagerAdapter.getCount() <= 1 ? mPagerAdapter.getCount() :
                        mPagerAdapter.getCount() + 2;
            }

            @Override
            public Object instantiateItem(final ViewGroup container, final int position) {
                // Taking the position modulo the real count picks the page, so padded positions 0
                // and n both show page 0, and n + 1 shows page 1.
                return mPagerAdapter.instantiateItem(container,
                        position % mPagerAdapter.getCount());
            }

            @Override
            public boolean isViewFromObject(final View view, final Object o) {
                return mPagerAdapter.isViewFromObject(view, o);
            }

            @Override
            public void destroyItem(final ViewGroup container, final int position,
                                    final Object object) {
                // The same page index as instantiateItem; an emptied adapter has no index to map to.
                final int count = mPagerAdapter.getCount();
                mPagerAdapter.destroyItem(container, count > 0 ? position % count : position, object);
            }

            @Override
            public int getItemPosition(final Object object) {
                // Pages stand at padded positions, so on a change each one is built again.
                return POSITION_NONE;
            }
        });
        // Registered through super because the public setOnPageChangeListener is overridden to
        // only store the caller's listener, which this one forwards to with padded positions.
        super.setOnPageChangeListener(new OnPageChangeListener() {

            private boolean mSilent;


            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrolled(position, positionOffset,
                            positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mSilent) {
                    mSilent = false;
                } else if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE &&
                        mPagerAdapter.getCount() > 0) {
                    // With n = 3, settling on position 0 (page 0) jumps to 3, which shows the same
                    // page, and settling on 4 (page 1) jumps to 1.
                    if (getCurrentItem() == 0) {
                        mSilent = true;
                        setCurrentItem(mPagerAdapter.getCount(), false);

                    } else if (getCurrentItem() == getTotal() - 1) {
                        mSilent = true;
                        setCurrentItem(1, false);
                    }
                }
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        startFlipping();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        handleTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        handleTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    private void handleTouchEvent(final MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsTouching) {
                    mIsTouching = false;
                    startFlipping();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mIsTouching = true;
                // These are the view's bounds in its parent's coordinates; move events are
                // view-relative, so getLeft() and getTop() are added before the contains test.
                mRect = new Rect(getLeft(), getTop(), getRight(), getBottom());
                stopFlipping();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsTouching && mRect != null &&
                        !mRect.contains(getLeft() + (int) ev.getX(), getTop() + (int) ev.getY())) {
                    mIsTouching = false;
                    mRect = null;
                    startFlipping();
                }
                break;
        }
    }

    private int getTotal() {
        return getAdapter() != null ? getAdapter().getCount() : 0;
    }

    public void startFlipping() {
        if (getTotal() > 0) {
            // Removing any pending flip first keeps at most one in the queue; the delay is the
            // interval plus 0 to FLIP_SLOP - 1 ms.
            stopFlipping();
            mHandler.postDelayed(mRunnable, mFlipInterval + (int) (Math.random() * FLIP_SLOP));
        }
    }

    public void stopFlipping() {
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void setAdapter(final PagerAdapter adapter) {
        mPagerAdapter = adapter;
        if (adapter != null) {
            // Each adapter set here gets its own observer; a change refreshes the wrapper and
            // restarts the timer.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    getAdapter().notifyDataSetChanged();
                    startFlipping();
                }
            });
            // For more than one page, position n shows page 0 with a padded neighbour on each
            // side.
            setCurrentItem(adapter.getCount());
            startFlipping();
        }
        getAdapter().notifyDataSetChanged();
    }

    public void setFlipInterval(int flipInterval) {
        mFlipInterval = flipInterval;
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    public interface Callback {
        boolean shouldFlip();
    }
}
