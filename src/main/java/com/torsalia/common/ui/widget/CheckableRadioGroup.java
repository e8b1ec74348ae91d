/*
 * Watches children as they are added and removed: ObservableCheckable children get a shared
 * listener while attached and lose it on removal, and a child checked on arrival unchecks the
 * rest. Children that are only Checkable are handled on arrival but not watched afterwards, so
 * checking one later leaves the others as they were. getCheckedRadioButtonId scans children in
 * order and reports the first checked one.
 */
package com.torsalia.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * A LinearLayout that keeps at most one Checkable child checked, like a RadioGroup: a child added
 * checked, or an ObservableCheckable child becoming checked, unchecks the others.
 */
public class CheckableRadioGroup extends LinearLayout {

    /**
     * One listener instance serves every child; it acts only on becoming checked, so unchecking a
     * child can leave the group with none checked.
     */
    private final ObservableCheckable.OnCheckedChangeListener mChildListener = (view, isChecked) -> {
        if (isChecked) {
            uncheckOthers(view);
        }
    };

    public CheckableRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ObservableCheckable) {
                    ((ObservableCheckable) child).setOnCheckedChangeListener(mChildListener);
                }
                if (child instanceof Checkable && ((Checkable) child).isChecked()) {
                    uncheckOthers(child);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (child instanceof ObservableCheckable) {
                    ((ObservableCheckable) child).setOnCheckedChangeListener(null);
                }
            }
        });
    }

    /**
     * The id of the checked child, or -1 when none is checked.
     */
    public int getCheckedRadioButtonId() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Checkable && ((Checkable) child).isChecked()) {
                return child.getId();
            }
        }
        // A checked child with no id also yields -1 through getId, since View.NO_ID is -1, so this
        // value alone can't tell that case from no selection.
        return -1;
    }

    private void uncheckOthers(View checked) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // If setChecked(false) fires mChildListener, the false value makes it do nothing, so
            // this loop does not recurse.
            if (child != checked && child instanceof Checkable) {
                ((Checkable) child).setChecked(false);
            }
        }
    }
}
