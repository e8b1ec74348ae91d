/*
 * Builds the home pane: a cycling pager of meals loaded from a cursor, and tiles that each open an
 * activity. onCreateView creates the adapter, onActivityCreated then starts the loader, and each
 * finished load swaps its cursor into that adapter. Tapping a pager item opens that meal's URI.
 * The two feature tiles are kept from onCreateView so that updateDashboard can show or hide them
 * later.
 */
package com.torsalia.ui;

import android.accounts.Account;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torsalia.R;
import com.torsalia.common.model.Feature;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.ui.widget.CursorPagerAdapter;
import com.torsalia.ui.widget.CyclingViewPager;

/**
 * Home pane: the suggested meals of the "dashboard" list cycle on top, and tiles below open the
 * main screens.
 */
public class DashboardFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Loader id, unique within this fragment's LoaderManager.
     */
    private static final int LOADER_MEALS = 1;

    /**
     * The index constants below must match the order of PROJECTION. _id sits at 0 and is not read
     * here.
     */
    interface MealsQuery {
        String[] PROJECTION = {
                "_id",
                "meal_id",
                "meal_name",
                "meal_preview",
        };

        int MEAL_ID = 1;
        int MEAL_NAME = 2;
        int MEAL_PREVIEW = 3;
    }

    private CursorPagerAdapter mAdapter;
    private View mCafeCoachTile;
    private View mWellnessTile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // Columns and views pair by position: MEAL_PREVIEW fills meal_preview and MEAL_NAME fills
        // meal_name.
        mAdapter = new CursorPagerAdapter(getActivity(), R.layout.item_dashboard_meal,
                new int[]{MealsQuery.MEAL_PREVIEW, MealsQuery.MEAL_NAME},
                new int[]{R.id.meal_preview, R.id.meal_name});
        // Reads meal_id from the cursor passed to the listener and sends an ACTION_VIEW intent
        // with that meal's URI, so the system picks the activity.
        mAdapter.setOnItemClickListener(cursor -> startActivity(new Intent(Intent.ACTION_VIEW,
                TorsaliaContract.Meals.buildMealUri(cursor.getString(MealsQuery.MEAL_ID)))));
        ((CyclingViewPager) view.findViewById(R.id.widgets)).setAdapter(mAdapter);

        setUpTile(view, R.id.tile_meals, BrowseMealsActivity.class);
        setUpTile(view, R.id.tile_favorites, FavoritesActivity.class);
        setUpTile(view, R.id.tile_grocery_list, ShoppingListActivity.class);
        setUpTile(view, R.id.tile_discounts, DealsActivity.class);
        // Only these two tiles are kept, for updateDashboard.
        mCafeCoachTile = setUpTile(view, R.id.tile_cafe_coach, CafeCoachActivity.class);
        mWellnessTile = setUpTile(view, R.id.tile_wellness, WellnessActivity.class);
        return view;
    }

    /**
     * Returns the tile so the caller can keep it. The id must exist in the layout, or
     * setOnClickListener is called on null.
     */
    private View setUpTile(View view, int id, final Class<?> activity) {
        View tile = view.findViewById(id);
        tile.setOnClickListener(v -> startActivity(new Intent(getActivity(), activity)));
        return tile;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation, initLoader reuses an existing loader with this id and delivers its
        // last cursor again.
        getLoaderManager().initLoader(LOADER_MEALS, null, this);
    }

    /**
     * Shows the cafe coach and wellness tiles only for an account with those features. Needs the
     * view, so it is called from the host once the fragment has started.
     */
    public void updateDashboard(Account account) {
        boolean cafeCoach = AuthUtils.hasFeature(getActivity(), account, Feature.CAFE_COACH);
        boolean wellness = AuthUtils.hasFeature(getActivity(), account, Feature.RECOMMENDATIONS);
        mCafeCoachTile.setVisibility(cafeCoach ? View.VISIBLE : View.GONE);
        mWellnessTile.setVisibility(wellness ? View.VISIBLE : View.GONE);
        // Both tiles share a row, which would stay as an empty band.
        ((View) mCafeCoachTile.getParent()).setVisibility(cafeCoach || wellness ? View.VISIBLE : View.GONE);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads only the list named dashboard, with no selection and no sort order.
        return new CursorLoader(getActivity(), TorsaliaContract.Meals.buildListUri("dashboard"),
                MealsQuery.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor when the loader is reset, so the adapter stops reading it.
        mAdapter.swapCursor(null);
    }
}
