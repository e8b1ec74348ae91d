/*
 * A single-pane screen showing a new RecommendationsFragment. Every onCreate, including one after
 * recreation, asks TorsaliaService to refresh recommendations, and up navigation is enabled.
 */
package com.torsalia.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torsalia.service.TorsaliaService;

public class RecommendationsActivity extends SimpleSinglePaneActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TorsaliaService.refreshRecommendations(this);
        setUpEnabled(true);
    }

    @Override
    protected Fragment onCreatePane() {
        return new RecommendationsFragment();
    }
}
