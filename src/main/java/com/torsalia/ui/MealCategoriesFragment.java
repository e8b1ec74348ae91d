/*
 * Shows the meal categories in a two-column grid fed from the content provider, and reports a
 * tapped category to the host activity. The adapter is built in onCreate with no cursor, the grid
 * is wired to it in onCreateView, and the loader started in onActivityCreated later hands the
 * query result to the adapter. A tap reads that row's category name and passes it to the Callbacks
 * implementation, which onAttach requires the activity to be. Referrer values come in through the
 * arguments set by newInstance.
 */
package com.torsalia.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torsalia.R;
import com.torsalia.common.log.Screen;
import com.torsalia.common.ui.widget.PaddingDecorator;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.ui.widget.SimpleRecyclerCursorAdapter;

/**
 * Shows the meal categories in a two-column grid.
 */
public class MealCategoriesFragment extends ScreenFragment implements LoaderManager.LoaderCallbacks<Cursor>
        , AdapterView.OnItemClickListener {
    /**
     * Argument keys written by newInstance and read back by getReferrerName and getReferrerId.
     */
    private static final String ARG_REFERER_NAME = "referer_name";
    private static final String ARG_REFERER_ID = "referer_id";

    /**
     * Loader id checked in every loader callback, so callbacks for any other id do nothing.
     */
    private static final int LOADER_MEAL_CATEGORIES = 532;

    /**
     * FROM and TO pair by position: the title column fills category_name, the image column fills
     * category_preview and the recommended flag drives category_recommended.
     */
    private static final int[] FROM = { MealCategoriesQuery.TITLE,
            MealCategoriesQuery.IMAGE,
            MealCategoriesQuery.RECOMMENDED};

    private static final int[] TO = {R.id.category_name,
            R.id.category_preview, R.id.category_recommended};

    private SimpleRecyclerCursorAdapter mAdapter;

    private Callbacks mCallbacks;

    private RecyclerView mListView;

    /**
     * Read from resources in onCreate so it is ready when onCreateView builds the item decoration.
     */
    private int mDividerHeight;

    private View mProgress;

    @Override
    public String getScreenName() {
        return "meals";
    }

    @Override
    public String getScreenId() {
        return null;
    }

    @Override
    public String getReferrerName() {
        // Needs the arguments from newInstance; when a key is absent the screen's default from
        // super is used.
        return getArguments().getString(ARG_REFERER_NAME, super.getReferrerName());
    }

    @Override
    public String getReferrerId() {
        return getArguments().getString(ARG_REFERER_ID, super.getReferrerId());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDividerHeight = getResources().getDimensionPixelSize(R.dimen.list_divider_padding);

        // Starts with a null cursor; rows arrive only when onLoadFinished swaps in the loaded
        // cursor.
        mAdapter = new SimpleRecyclerCursorAdapter(getActivity(), R.layout.list_item_meal_category, null, FROM, TO);

        mAdapter.setOnItemClickListener(this);

        // Only the recommended badge is bound here, returning true to mark it handled; every other
        // view gets false.
        mAdapter.setViewBinder((view, cursor, columnIndex, position) -> {
            boolean result = false;

            if (view.getId() == R.id.category_recommended) {
                // A stored value of 1 shows the badge and 0 hides it with GONE, so it takes no
                // space in the cell.
                boolean recommended = cursor.getInt(columnIndex) > 0;
                view.setVisibility(recommended ? View.VISIBLE : View.GONE);
                result = true;
            }

            return result;
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started after the activity exists because the CursorLoader is built with getActivity().
        getLoaderManager().initLoader(LOADER_MEAL_CATEGORIES, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meals, container, false);

        mProgress = view.findViewById(R.id.progress);

        mListView = (RecyclerView) view.findViewById(android.R.id.list);

        mListView.setHasFixedSize(true);
        mListView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        RecyclerView.LayoutManager lm = new GridLayoutManager(getActivity(), 2);

        mListView.setLayoutManager(lm);

        mListView.setAdapter(mAdapter);

        mListView.addItemDecoration(new PaddingDecorator(mDividerHeight));

        return view;
    }

    @Override
    public void onAttach( Activity activity) {
        super.onAttach(activity);

        try {
            mCallbacks = (Callbacks) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " +
                    Callbacks.class.getSimpleName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mCallbacks != null) {
            // Hands on column 1 (category_name), not the title column that the grid displays.
            String category = mAdapter.getItem(position).getString(MealCategoriesQuery.NAME);
            mCallbacks.onCategorySelected(category);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        Loader loader = null;
        switch (id) {
            case LOADER_MEAL_CATEGORIES:
                loader = new CursorLoader(getActivity(),
                        TorsaliaContract.MealCategories.CONTENT_URI, MealCategoriesQuery.PROJECTION, null, null, null);
                break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_MEAL_CATEGORIES:
                mAdapter.swapCursor(cursor);
                // On an empty result the progress view stays visible.
                if(cursor.getCount() > 0) {
                    mProgress.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            case LOADER_MEAL_CATEGORIES:
                // Drops the adapter's hold on the old cursor once the loader releases it.
                mAdapter.swapCursor(null);
                break;
        }

    }


    /**
     * Each index is the column's position in PROJECTION, so both must be changed together.
     */
    public interface MealCategoriesQuery {
        int NAME = 1;
        int TITLE = 2;
        int IMAGE = 3;
        int RECOMMENDED = 4;
        String[] PROJECTION = { "_id"
                , "category_name"
                , "category_title"
                , "category_image_url"
                , "category_recommended"};
    }

    public static MealCategoriesFragment newInstance(Screen host) {
        MealCategoriesFragment fragment = new MealCategoriesFragment();

        Bundle args = new Bundle();
        // Copies the host screen's referrer so this screen reports the same origin.
        args.putString(ARG_REFERER_NAME, host.getReferrerName());
        args.putString(ARG_REFERER_ID, host.getReferrerId());

        fragment.setArguments(args);

        return fragment;
    }

    public interface Callbacks {
        void onCategorySelected(String category);
    }
}
