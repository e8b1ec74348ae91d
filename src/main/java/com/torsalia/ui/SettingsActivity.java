/*
 * Shows SettingsFragment as a single pane under the settings drawer item, with its title taken
 * from nav_settings. Because getSelectedNavDrawerItem returns nav_settings, picking that item from
 * the drawer here only closes the drawer. The remaining methods supply logging names: a fixed
 * screen name, no screen id, and referrer values that Logger reads from the launching intent.
 */
package com.torsalia.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torsalia.R;
import com.torsalia.common.log.Logger;

/**
 * Hosts the settings. The dietary preferences dialog of SettingsFragment reports to this
 * activity.
 */
public class SettingsActivity extends SimpleSinglePaneActivity implements FiltersDialogFragment.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.nav_settings);
    }

    @Override
    protected int getSelectedNavDrawerItem() {
        return R.id.nav_settings;
    }

    @Override
    protected Fragment onCreatePane() {
        return new SettingsFragment();
    }

    @Override
    public void onFiltersChanged() {
        // Nothing on this screen depends on the filters.
    }

    @Override
    public String getScreenName() {
        return SCREEN_SETTINGS;
    }

    @Override
    public String getScreenId() {
        // No single item is shown here, so the screen has no id.
        return null;
    }

    @Override
    public String getReferrerName() {
        return Logger.getRefererName(getIntent());
    }

    @Override
    public String getReferrerId() {
        return Logger.getRefererId(getIntent());
    }
}
