/*
 * Shows meals for one category in a two-column grid. A CursorLoader reads the provider's meal list
 * URI and feeds the rows to a cursor adapter wrapped for an optional header. A Paginator fetches
 * pages: each page request calls back onPaginationRequest, which starts a service search or
 * category fetch. Scrolling near the end asks for the next page, and requestQueryUpdate or reset
 * restart paging from the start. The paginator and keyword survive recreation through saved state,
 * and the paginator is registered only between onStart and onStop. Favorite toggles go through the
 * injected FavoritesController, and item taps go to the host's Callbacks.
 */
package com.torsalia.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.squareup.phrase.Phrase;
import com.torsalia.R;
import com.torsalia.TorsaliaApplication;
import com.torsalia.common.log.Screen;
import com.torsalia.common.ui.widget.PaddingDecorator;
import com.torsalia.common.util.ZTextUtils;
import com.torsalia.controller.FavoritesController;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.service.Paginator;
import com.torsalia.service.TorsaliaService;
import com.torsalia.ui.widget.HeaderFooterAdapterWrapper;
import com.torsalia.ui.widget.SimpleRecyclerCursorAdapter;

import javax.inject.Inject;

public class MealsFragment extends ScreenFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
        Paginator.Callback {
    /**
     * The host activity must implement this; onAttach enforces it.
     */
    public static interface Callbacks {
        public void onMealSelected(String id, String category);
    }

    /**
     * The constants below are positions in PROJECTION, so the two must change together. Index 0,
     * "_id", has no constant and is not read here.
     */
    public interface MealsQuery {
        String[] PROJECTION = {
                "_id",
                "meal_id",
                "meal_name",
                "meal_preview",
                "meal_on_list",
                "num_favorites",
        };

        int MEAL_ID = 1;
        int MEAL_NAME = 2;
        int MEAL_PREVIEW = 3;
        int ON_LIST = 4;
        int NUM_FAVORITES = 5;
    }

    private static final String STATE_PAGINATOR = "state_paginator";
    private static final String STATE_KEYWORD = "state_keyword";
    private static final String ARG_MEAL_CATEGORY = "meal_category";
    private static final String ARG_REFERER_NAME = "referer_name";
    private static final String ARG_REFERER_ID = "referer_id";

    /**
     * FROM and TO are parallel arrays, so position i binds column FROM[i] to view TO[i]. For
     * example, MEAL_NAME (2) fills R.id.meal_name, and reordering one array alone mismatches the
     * bindings.
     */
    private static final int[] FROM = new int[] {
            MealsQuery.MEAL_NAME,
            MealsQuery.MEAL_PREVIEW,
            MealsQuery.ON_LIST,
            MealsQuery.NUM_FAVORITES
    };

    private static final int[] TO = new int[] {
            R.id.meal_name,
            R.id.meal_preview,
            R.id.favorite,
            R.id.num_favorites
    };

    private static final int LOADER_MEALS = 1;
    /**
     * The number of items past the first visible one that may remain before the next page is
     * requested; see onScrolled.
     */
    private static final int VISIBLE_THRESHOLD = 8;

    private TextView mEmpty;
    private String mCategory;
    private String mKeyword;
    private Paginator mPaginator;
    private View mProgress;
    private int mDividerHeight;

    private HeaderFooterAdapterWrapper mAdapter;
    private RecyclerView mListView;
    private Callbacks mCallbacks;

    @Inject FavoritesController mFavoritesController;

    /**
     * Needs mAdapter from onCreate. The list is passed only for layout params, not attached, and
     * the header is then handed to the adapter wrapper.
     */
    public void setDescription(String description) {
        TextView descriptionView = (TextView) LayoutInflater.from(getContext())
                .inflate(R.layout.header_meal_category, mListView, false);
        descriptionView.setText(description);
        mAdapter.setHeader(descriptionView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TorsaliaApplication.get(getContext()).component().inject(this);
        // A data URI on the arguments-derived intent takes precedence. Otherwise the category
        // comes from the argument set in newInstance.
        Intent intent = BaseActivity.fragmentArgumentsToIntent(getArguments());
        Uri intentData = intent.getData();
        if (intentData != null) {
            mCategory = TorsaliaContract.MealCategories.getCategoryId(intentData);
        }
        else {
            mCategory = getArguments().getString(ARG_MEAL_CATEGORY);
        }

        mDividerHeight = getResources().getDimensionPixelSize(R.dimen.list_divider_padding);

        // On restore, the parcelled paginator keeps its page position and the saved keyword is
        // reused. A fresh start keys the paginator by category, for example
        // "meal_category_search", and requests the first page at once.
        if (savedInstanceState != null) {
            mPaginator = savedInstanceState.getParcelable(STATE_PAGINATOR);
            mKeyword = savedInstanceState.getString(STATE_KEYWORD);
        }

        else {
            mPaginator = new Paginator("meal_category_" + mCategory);
            mPaginator.register(this).paginate();
        }

        mAdapter = new HeaderFooterAdapterWrapper(new SimpleRecyclerCursorAdapter(
                getActivity(), R.layout.list_item_meal, null, FROM, TO));
        mAdapter.setOnItemClickListener(this);
        // Only the ON_LIST column gets custom binding here; for every other column this binder
        // returns false.
        mAdapter.setViewBinder(new SimpleRecyclerCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex, int position) {
                boolean handled = false;
                if (columnIndex == MealsQuery.ON_LIST) {
                    final String mealId = cursor.getString(MealsQuery.MEAL_ID);
                    // The favorite view is shown as activated when the row's count is above zero.
                    view.setActivated(cursor.getInt(columnIndex) > 0);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap flips the activated state at once and then tells
                            // FavoritesController. The mealId is captured per bind, so a recycled
                            // view always acts on its current row.
                            boolean onFavorites = !v.isActivated();
                            v.setActivated(onFavorites);
                            mFavoritesController.setOnFavorites(mealId, onFavorites, MealsFragment.this);
                        }
                    });
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The meals loader starts once the activity exists; initLoader reuses an existing loader
        // with this id if there is one.
        getLoaderManager().initLoader(LOADER_MEALS, null, this);
    }

    @Override
    public String getScreenName() {
        return "meal_category";
    }

    @Override
    public String getScreenId() {
        // A null category is reported as "all", matching the id used for the loader URI.
        return (mCategory == null) ? "all" : mCategory;
    }

    @Override
    public String getReferrerName() {
        // This uses the referrer stored by newInstance when present, otherwise the base class
        // value.
        return getArguments().getString(ARG_REFERER_NAME, super.getReferrerName());
    }

    @Override
    public String getReferrerId() {
        return getArguments().getString(ARG_REFERER_ID, super.getReferrerId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_meals, container, false);
        mProgress = view.findViewById(R.id.progress);
        mEmpty = (TextView) view.findViewById(android.R.id.empty);
        // LinkMovementMethod lets the ClickableSpan in the empty text receive taps. Tapping
        // "dietary preferences" opens FiltersDialogFragment in the child fragment manager.
        mEmpty.setMovementMethod(LinkMovementMethod.getInstance());
        mEmpty.setText(Phrase.from(getActivity(), R.string.meal_category_empty)
                .put("dietary_preferences", ZTextUtils.applySpans(getString(R.string.dietary_preferences),
                        new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                FiltersDialogFragment dialog = FiltersDialogFragment.newInstance();
                                dialog.show(getChildFragmentManager(), "diet");
                            }
                        }))
                .format());
        mListView = (RecyclerView) view.findViewById(android.R.id.list);
        mListView.setHasFixedSize(true);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Two columns per row.
        RecyclerView.LayoutManager lm = new GridLayoutManager(getActivity(), 2);
        mListView.setLayoutManager(lm);
        mListView.addItemDecoration(new PaddingDecorator(mDividerHeight));
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // The next page is requested when the items left beyond the first visible one fit
                // within the threshold. Example: total 40 and 10 visible give 30 remaining. With
                // the first visible item at 22, 30 <= 30 fires; at 21, 30 <= 29 does not. It also
                // fires whenever everything fits on screen.
                if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
                    mPaginator.paginate();
                }
            }
        });
        mAdapter.attachTo(mListView);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without Callbacks fails here with a message naming the missing interface.
            mCallbacks = (Callbacks) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + Callbacks.class.getSimpleName());
        }
    }

    @Override
    public void onStop() {
        // Unregistering in onStop and registering in onStart confine paginator callbacks to the
        // started state. A fresh instance also registers once in onCreate, before onStart.
        mPaginator.unregister();
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        mPaginator.register(this, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values are read back in onCreate when savedInstanceState is non-null.
        outState.putParcelable(STATE_PAGINATOR, mPaginator);
        outState.putString(STATE_KEYWORD, mKeyword);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // This pairs with the null check in onItemClick, so a tap after detach does nothing.
        mCallbacks = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mCallbacks != null) {
            // Gets the adapter's cursor for this position and reads its meal id column.
            String mealId = mAdapter.getItem(position).getString(MealsQuery.MEAL_ID);
            mCallbacks.onMealSelected(mealId, mCategory);
        }
    }

    public void requestQueryUpdate(String query) {
        // The keyword is stored before reset, so the page request it triggers searches with the
        // new text.
        mKeyword = query;
        reset();
    }

    public void reset() {
        // Clears the paginator's progress and immediately requests the first page again.
        mPaginator.reset().paginate();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        Loader loader = null;

        switch (id) {
            case LOADER_MEALS:
                // The search screen uses its own "search" list URI, and a null category maps to
                // "all".
                String categoryId = (mCategory == null) ? "all" : mCategory;
                return new CursorLoader(getActivity(), TorsaliaContract.Meals.buildListUri(categoryId),
                        MealsQuery.PROJECTION, null, null, null);
        }

        // An id other than LOADER_MEALS yields null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_MEALS:
                mAdapter.swapCursor(cursor);
                // Rows present or paging finished hide both the spinner and the empty text.
                // Finished with zero rows then shows the empty text again. Zero rows while still
                // paging leaves the spinner up.
                if (cursor.getCount() > 0 || mPaginator.isFinished()) {
                    mProgress.setVisibility(View.GONE);
                    mEmpty.setVisibility(View.GONE);
                }
                if (mPaginator.isFinished() && cursor.getCount() == 0) {
                    mEmpty.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        switch (loader.getId()) {
            case LOADER_MEALS:
                // Drops the adapter's reference before the loader's cursor goes away.
                mAdapter.swapCursor(null);
                break;
        }
    }

    @Override
    public void onPaginationRequest() {
        // The search category sends mKeyword to searchMeals, and the keyword may still be null
        // before the first text change. Any other category goes to fetchMeals; both calls receive
        // the paginator.
        if ("search".equals(mCategory))
            TorsaliaService.searchMeals(getActivity(), mKeyword, mPaginator);
        else
            TorsaliaService.fetchMeals(getActivity(), mCategory, mPaginator);
    }

    @Override
    public void onPaginationComplete() {
        // After a page completes, the spinner always hides, and the empty text shows if the
        // adapter still has no items.
        mProgress.setVisibility(View.GONE);
        if (mAdapter.getItemCount() == 0) {
            mEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param category can be null (for all meals)
     */
    public static MealsFragment newInstance(String category, Screen host) {
        // Copies the host's referrer name and id into the arguments so getReferrerName and
        // getReferrerId can return them later.
        MealsFragment fragment = new MealsFragment();

        Bundle args = new Bundle();
        args.putString(ARG_MEAL_CATEGORY, category);
        args.putString(ARG_REFERER_NAME, host.getReferrerName());
        args.putString(ARG_REFERER_ID, host.getReferrerId());
        fragment.setArguments(args);

        return fragment;
    }
}
