/*
 * Presents the wellness section as a single pane holding a RecommendationsFragment, and marks the
 * wellness entry as selected in the navigation drawer.
 */
package com.torsalia.ui;

import android.support.v4.app.Fragment;

import com.torsalia.R;

public class WellnessActivity extends SimpleSinglePaneActivity{

    @Override
    protected Fragment onCreatePane() {
        return new RecommendationsFragment();
    }

    @Override
    protected int getSelectedNavDrawerItem() {
        return R.id.nav_wellness;
    }
}
