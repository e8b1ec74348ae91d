package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ViewPager whose scrolls that no fling drives, such as setCurrentItem(item, true), settle slowly.
 * It lives in ViewPager's package to override its package-private smoothScrollTo.
 */
public class SmoothViewPager extends ViewPager {

    public SmoothViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only a velocity of zero is replaced. A real fling keeps its own speed and the duration that
     * goes with it.
     */
    @Override
    void smoothScrollTo(int x, int y, int velocity) {
        // The slowest velocity gives ViewPager's longest settle duration.
        super.smoothScrollTo(x, y, velocity != 0 ? velocity : 1);
    }
}
