/*
 * Behaves as a plain ListPreference, since each constructor passes its arguments straight to the
 * matching superclass constructor.
 */
package com.torsalia.ui.widget;

import android.content.Context;
import android.support.v7.preference.ListPreference;
import android.util.AttributeSet;

public class ExpandableListPreference extends ListPreference {
    public ExpandableListPreference(Context context) {
        super(context);
    }

    public ExpandableListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
