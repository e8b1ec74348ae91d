/*
 * Extends Checkable with a listener hook that is told which view changed and its new checked
 * state.
 */
package com.torsalia.common.ui.widget;

import android.view.View;
import android.widget.Checkable;

public interface ObservableCheckable extends Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean isChecked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener);
}
