package com.torsalia.common.ui.widget;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

/**
 * Displays a drawable thru a colorFilter that is selected by the tint's state list. Not all tintStates or states
 * need to overlap.  If there is not a tintState for the current state, then no colorFilter is applied.
 */
public class ColorFilterStateDrawable extends StateListDrawable {

    /**
     * When null, no color filter is ever applied or cleared.
     */
    private ColorStateList mColorStateList;

    /**
     * Create a drawable thru a colorFilter that is selected by the tint's state list
     */
    public ColorFilterStateDrawable(ColorStateList colorStateList, Drawable drawable) {
        mColorStateList = colorStateList;
        addState(StateSet.WILD_CARD, drawable);
    }

    /**
     * A color of 0 from the state list means no matching state, so the filter is cleared instead
     * of tinting with transparent black.
     */
    @Override
    protected boolean onStateChange(int[] states) {
        boolean thisStateChanged = false;
        if (mColorStateList != null) {
            int color = mColorStateList.getColorForState(states, 0);
            if (color != 0) {
                super.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else {
                super.clearColorFilter();
            }
            // Reports a change whenever a state list exists, so the drawable is redrawn with the
            // new filter.
            thisStateChanged = true;
        }
        return super.onStateChange(states) || thisStateChanged;
    }

}
