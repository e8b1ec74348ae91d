/*
 * Shows the meals whose meal_on_list column is 1 in a RecyclerView list sorted by meal name. The
 * rows come from a CursorLoader that onCreate starts and onResume restarts. Each row binds name,
 * preview and favorite count through the FROM and TO arrays, while setViewValue binds the favorite
 * toggle and a shadow divider itself. Tapping the toggle calls FavoritesController and records the
 * meal in mUnfavorited, so the row stays off when it is rebound. Tapping a row passes its meal id
 * to the host activity, which must implement Callbacks.
 */
package com.torsalia.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torsalia.R;
import com.torsalia.TorsaliaApplication;
import com.torsalia.controller.FavoritesController;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.ui.widget.EmptyRecyclerView;
import com.torsalia.ui.widget.SimpleRecyclerCursorAdapter;

import java.util.HashSet;

import javax.inject.Inject;

public class FavoritesFragment extends ScreenFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, SimpleRecyclerCursorAdapter.ViewBinder {

    /**
     * The constants match positions in PROJECTION: _id is 0 and meal_on_list is 5, and neither has
     * a constant here, so reordering PROJECTION means renumbering these.
     */
    public interface FavoritesQuery {
        String[] PROJECTION = {
                "_id",
                "meal_id",
                "meal_name",
                "meal_preview",
                "num_favorites",
                "meal_on_list",
        };

        int MEAL_ID = 1;
        int MEAL_NAME = 2;
        int MEAL_PREVIEW = 3;
        int NUM_FAVORITES = 4;
    }

    /**
     * The host activity must implement this; otherwise onAttach throws ClassCastException.
     */
    public interface Callbacks {

        public void onMealSelected(String mealId);
    }

    private static final int LOADER_FAVORITES = 1;

    /**
     * Entry i pairs with TO entry i, so MEAL_ID goes to the favorite view and reaches setViewValue
     * as columnIndex. The trailing 0 pairs with the shadow view, whose value setViewValue takes
     * from the row position, not from a column.
     */
    private static final int[] FROM = {
            FavoritesQuery.MEAL_NAME,
            FavoritesQuery.MEAL_PREVIEW,
            FavoritesQuery.MEAL_ID,
            FavoritesQuery.NUM_FAVORITES,
            0,
    };

    private static final int[] TO = {
            R.id.meal_name,
            R.id.meal_preview,
            R.id.favorite,
            R.id.num_favorites,
            R.id.shadow,
    };

    private SimpleRecyclerCursorAdapter mAdapter;

    private EmptyRecyclerView mListView;

    private Callbacks mCallbacks;

    /**
     * Meal ids the user switched off while on this screen. setViewValue shows a row's toggle as
     * active unless its id is in this set, and the set lives as long as the fragment.
     */
    private HashSet<String> mUnfavorited = new HashSet<>();

    @Inject
    FavoritesController mFavoritesController;

    public RecyclerView getListView() {

        return mListView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Injection comes first so that mFavoritesController is set before any toggle listener can
        // use it.
        TorsaliaApplication.get(getContext()).component().inject(this);

        // The adapter starts without a cursor; onLoadFinished supplies one once the query
        // completes.
        mAdapter = new SimpleRecyclerCursorAdapter(getActivity(), R.layout.list_item_favorite,
                null, FROM, TO);
        mAdapter.setViewBinder(this);
        mAdapter.setOnItemClickListener(this);
        // initLoader reuses a running loader with this id, or else calls onCreateLoader to build
        // one.
        getLoaderManager().initLoader(LOADER_FAVORITES, null, this);
    }

    @Override
    public String getScreenName() {

        return "favorites";
    }

    @Override
    public String getScreenId() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        // The inflated layout must hold an EmptyRecyclerView under android.R.id.list, or this cast
        // fails.
        mListView = (EmptyRecyclerView) view.findViewById(android.R.id.list);
        View emptyView = view.findViewById(android.R.id.empty);
        mListView.setEmptyView(emptyView);
        mListView.setHasFixedSize(true);

        RecyclerView.LayoutManager lm = new LinearLayoutManager(getActivity());
        mListView.setLayoutManager(lm);
        mListView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {
            // The cast fails when the activity does not implement Callbacks; it is rethrown with a
            // message naming both the activity and the interface.
            mCallbacks = (Callbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " +
                    Callbacks.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Cleared so the fragment stops referring to the activity it has left.
        mCallbacks = null;
    }

    @Override
    public void onResume() {

        super.onResume();
        // restartLoader throws away the current loader and queries again on every resume, so
        // favorites changed on other screens appear when the user returns here.
        getLoaderManager().restartLoader(LOADER_FAVORITES, null, this);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {

        CursorLoader loader = null;

        switch (id) {
            case LOADER_FAVORITES:
                // Only rows with meal_on_list equal to 1 are selected, ordered by meal_name; any
                // other loader id returns null.
                loader = new CursorLoader(getActivity(),
                        TorsaliaContract.Meals.CONTENT_URI,
                        FavoritesQuery.PROJECTION,
                        "meal_on_list =1",
                        null,
                        "meal_name");
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()) {
            case LOADER_FAVORITES:
                mAdapter.swapCursor(cursor);
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

        switch (loader.getId()) {
            case LOADER_FAVORITES:
                // The loader is about to close its cursor, so the adapter must drop it here.
                mAdapter.swapCursor(null);
                break;
        }
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex, int position) {

        // Returning true means this method bound the view; false hands the view back to the
        // adapter.
        boolean handled = true;

        if (view.getId() == R.id.favorite) {

            // Through the FROM/TO pairing, columnIndex here is MEAL_ID.
            final String mealId = cursor.getString(columnIndex);

            view.setActivated(!mUnfavorited.contains(mealId));
            // A new listener is set on every bind because row views are reused, and the captured
            // mealId has to belong to the row now shown.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    boolean activated = !v.isActivated();

                    v.setActivated(activated);

                    // Example: tapping the active toggle of meal "m1" makes activated false and
                    // turns the view off. setOnFavorites then gets ("m1", false), and "m1" joins
                    // mUnfavorited. A second tap reverses each step.
                    mFavoritesController.setOnFavorites(mealId, activated, FavoritesFragment.this, true);

                    if (activated) {
                        mUnfavorited.remove(mealId);
                    } else {
                        mUnfavorited.add(mealId);
                    }
                }
            });

        } else if (view.getId() == R.id.shadow) {
            // The shadow is hidden on the first row (position 0) and shown on every later row.
            view.setVisibility(cursor.getPosition() == 0 ? View.GONE : View.VISIBLE);
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The meal id is read from the clicked row's cursor. mCallbacks was set in onAttach.
        String mealId = mAdapter.getItem(position).getString(FavoritesQuery.MEAL_ID);
        mCallbacks.onMealSelected(mealId);
    }
}
