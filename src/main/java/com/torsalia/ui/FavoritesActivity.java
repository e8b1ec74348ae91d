/*
 * Hosts the favorites fragment and answers its callbacks: a selected meal id becomes a meal URI
 * that is opened with a view intent. The fragment is looked up by id after the layout is set, and
 * canSwipeRefreshChildScrollUp reports whether the fragment's list can still scroll upward, which
 * is false at the top.
 */
package com.torsalia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;

import com.torsalia.R;
import com.torsalia.provider.TorsaliaContract;

public class FavoritesActivity extends ScreenActivity implements FavoritesFragment.Callbacks {
    private FavoritesFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        mFragment = (FavoritesFragment) getSupportFragmentManager().findFragmentById(R.id.favorites_fragment);
    }

    @Override
    protected int getSelectedNavDrawerItem() {
        return R.id.nav_favorites;
    }

    @Override
    public void onMealSelected(String mealId) {
        startActivity(new Intent(Intent.ACTION_VIEW, TorsaliaContract.Meals.buildMealUri(mealId)));
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // A direction of -1 asks about scrolling up.
        return ViewCompat.canScrollVertically(mFragment.getListView(), -1);
    }

    @Override
    public String getScreenName() {
        return "favorites";
    }

    @Override
    public String getScreenId() {
        return null;
    }
}
