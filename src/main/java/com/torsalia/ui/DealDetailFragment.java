/*
 * Shows one deal, opened through the activity's intent data URI, with a grid of up to four
 * suggested meals found by searching on the deal's name. The deal loader fills the header views.
 * Once a deal name is present, the deal loader starts the paginator. The paginator's request
 * callback runs the meal search service, and its completion callback starts the meals loader,
 * which feeds the adapter. The paginator is registered only between onStart and onStop and is kept
 * in the saved instance state; meal cards open the meal screen and the favorite toggle reports
 * changes to the favorites controller.
 */
package com.torsalia.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torsalia.R;
import com.torsalia.TorsaliaApplication;
import com.torsalia.controller.FavoritesController;
import com.torsalia.controller.ShoppingListController;
import com.torsalia.model.ShoppingItem;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.service.Paginator;
import com.torsalia.service.TorsaliaService;
import com.torsalia.ui.widget.HeaderGridView;
import com.torsalia.ui.widget.TorsaliaCursorAdapter;

import javax.inject.Inject;

public class DealDetailFragment extends ScreenFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, SimpleCursorAdapter.ViewBinder, Paginator.Callback {
    /**
     * Loader ids; onCreateLoader, onLoadFinished and onLoaderReset switch on these to tell the
     * deal query from the meals query.
     */
    private static final int LOADER_DEAL = 1;
    private static final int LOADER_MEALS = 2;

    private static final String STATE_PAGINATOR = "state_paginator";

    /**
     * Parallel to MEALS_TO: position i pairs a MealsQuery column index with the view id that
     * receives it, so both arrays must keep the same length and order. For example, MEAL_ID (1)
     * goes to meal_card, which setViewValue turns into a click target rather than text.
     */
    private static final int[] MEALS_FROM = {
        MealsQuery.MEAL_NAME,
        MealsQuery.MEAL_PREVIEW,
        MealsQuery.MEAL_ID,
        MealsQuery.ON_LIST,
        MealsQuery.NUM_FAVORITES
    };

    private static final int[] MEALS_TO = {
        R.id.meal_name,
        R.id.meal_preview,
        R.id.meal_card,
        R.id.favorite,
        R.id.num_favorites
    };

    /**
     * Bound from the list header, not the fragment root, so these stay null until onCreateView has
     * run.
     */
    @Bind(R.id.deal_name) TextView mDealName;
    @Bind(R.id.product_preview) ImageView mPreview;
    @Bind(R.id.logo) ImageView mStoreLogo;
    @Bind(R.id.description) TextView mDescription;
    @Bind(R.id.discount) TextView mDiscount;
    @Bind(R.id.expiration_date) TextView mExpirationDate;
    @Bind(R.id.suggested_meals) TextView mSuggestedMeals;

    private TorsaliaCursorAdapter mMealsAdapter;
    private HeaderGridView mMealsList;
    private Uri mDealUri;
    private Paginator mPaginator;
    private String mDealId;

    @Inject ShoppingListController mShoppingListController;
    @Inject FavoritesController mFavoritesController;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TorsaliaApplication.get(getContext()).component().inject(this);

        // Without a data URI no paginator or adapter is created.
        mDealUri = getIntent().getData();
        if (mDealUri != null) {
            mDealId = TorsaliaContract.Deals.getDealId(mDealUri);

            // A recreated fragment takes the paginator written in onSaveInstanceState. A fresh one
            // is keyed by the deal id, e.g. "deals 42" for deal id 42.
            if (savedInstanceState != null) {
                mPaginator = savedInstanceState.getParcelable(STATE_PAGINATOR);
            } else {
                mPaginator = new Paginator("deals " + mDealId);
            }

            mMealsAdapter = new TorsaliaCursorAdapter(getActivity(), R.layout.list_item_deal_meal, null, MEALS_FROM,
                    MEALS_TO);
            mMealsAdapter.setViewBinder(this);
            // Only the deal loader starts here; the meals loader waits until pagination completes.
            getLoaderManager().initLoader(LOADER_DEAL, null, this);
        }
    }

    @Override public String getScreenName() {
        return "deal_detail";
    }

    /**
     * Null when the intent carried no data URI.
     */
    @Override public String getScreenId() {
        return mDealId;
    }

    /**
     * Unregistering here keeps pagination callbacks, which touch views and the loader manager,
     * from arriving while the fragment is stopped.
     */
    @Override public void onStop() {
        if (mPaginator != null) {
            mPaginator.unregister();
        }
        super.onStop();
    }

    @Override public void onStart() {
        if (mPaginator != null) {
            mPaginator.register(this);
        }
        super.onStart();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        if (mPaginator != null) {
            outState.putParcelable(STATE_PAGINATOR, mPaginator);
        }
        super.onSaveInstanceState(outState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deal_detail, container, false);
        mMealsList = ButterKnife.findById(view, android.R.id.list);
        // The header is inflated against the grid for its layout params but not attached;
        // addHeaderView attaches it. ButterKnife then binds against this header, so every @Bind
        // view and the add button must live in list_header_deal_details.
        View header = inflater.inflate(R.layout.list_header_deal_details, mMealsList, false);
        mMealsList.addHeaderView(header);
        mMealsList.setAdapter(mMealsAdapter);
        ButterKnife.bind(this, header);
        return view;
    }

    @OnClick(R.id.add_to_shopping_list)
    public void onAddToShoppingList() {
        // Only the deal id is set on the new item; the toast names the deal using the text the
        // deal loader last wrote into mDealName.
        ShoppingItem item = new ShoppingItem();
        item.dealId = mDealId;
        mShoppingListController.addToList(item, this);

        String message = getString(R.string.added_to_shopping_list, mDealName.getText().toString());
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        CursorLoader loader = null;
        switch (id) {
            case LOADER_DEAL: {
                // Selection and sort are left null; onLoadFinished reads only the first row of the
                // result.
                loader = new CursorLoader(getActivity(), mDealUri, DealQuery.PROJECTION, null, null, null);
                break;
            }

            case LOADER_MEALS: {
                Uri uri = TorsaliaContract.Meals.buildListUri("search");
                // The limit query parameter asks the provider for at most four meal rows.
                uri = uri.buildUpon().appendQueryParameter("limit", "4").build();
                loader = new CursorLoader(getActivity(), uri, MealsQuery.PROJECTION, null, null, null);
                break;
            }
        }

        return loader;
    }

    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_DEAL: {
                // An empty cursor leaves the header untouched and never starts pagination.
                if (cursor.moveToFirst()) {
                    String dealName = cursor.getString(DealQuery.NAME);
                    setTitle(dealName);
                    mDealName.setText(dealName);

                    // Load deal image.
                    mImageLoader.loadImage(cursor.getString(DealQuery.IMAGE), mPreview, 0);
                    mImageLoader.loadImage(cursor.getString(DealQuery.STORE_IMAGE), mStoreLogo, 0);


                    mDiscount.setText(cursor.getString(DealQuery.DEAL_DESCRIPTION));
                    mDescription.setText(cursor.getString(DealQuery.PRODUCT_DESCRIPTION));

                    // Expiration is read as epoch milliseconds and shown relative to now at day
                    // resolution, e.g. two days ahead reads like "in 2 days".
                    long expirationDate = cursor.getLong(DealQuery.EXPIRATION_DATE);
                    String relativeDate = DateUtils.getRelativeTimeSpanString(expirationDate, System.currentTimeMillis(),
                            DateUtils.DAY_IN_MILLIS).toString();
                    mExpirationDate.setText(getString(R.string.expires_relative, relativeDate));

                    // Pagination needs the deal name as its search text, and the isStarted check
                    // keeps a reload of the deal cursor from restarting the search.
                    if (dealName != null && !mPaginator.isStarted()) {
                        mPaginator.reset().paginate();
                    }
                }
                break;
            }

            case LOADER_MEALS: {
                // The suggested-meals heading is hidden when the search returned no rows.
                mSuggestedMeals.setVisibility(cursor.getCount() > 0 ? View.VISIBLE : View.GONE);
                mMealsAdapter.swapCursor(cursor);
            }
        }
    }

    /**
     * Only the meals cursor is held by the adapter; deal values were copied into views, so the
     * deal loader needs no cleanup.
     */
    @Override public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_MEALS: {
                mMealsAdapter.swapCursor(null);
                break;
            }
        }
    }

    /**
     * Searches with the text currently shown as the deal name, so this depends on the deal loader
     * having filled mDealName first.
     */
    @Override public void onPaginationRequest() {
        TorsaliaService.searchMeals(getActivity(), mDealName.getText().toString(), mPaginator);
    }

    @Override public void onPaginationComplete() {
        // initLoader reuses an existing meals loader with this id rather than creating a new one,
        // so a second completion does not rebuild the query.
        getLoaderManager().initLoader(LOADER_MEALS, null, this);
    }

    /**
     * Returning true tells the adapter this view was bound here; false lets the adapter apply its
     * default binding, as for the meal name, preview and favorites count.
     */
    @Override public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        boolean handled = true;

        if (view.getId() == R.id.meal_card) {
            // The card's mapped column is the meal id, which becomes the target of a view intent
            // instead of displayed text.
            final String mealId = cursor.getString(MealsQuery.MEAL_ID);
            view.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, TorsaliaContract.Meals.buildMealUri(mealId));
                startActivity(intent);
            });
        } else if (view.getId() == R.id.favorite) {
            final String mealId = cursor.getString(MealsQuery.MEAL_ID);
            // The mapped column is meal_on_list, and any value above zero marks the toggle active.
            view.setActivated(cursor.getInt(columnIndex) > 0);
            view.setOnClickListener(v -> {
                // The toggle flips its own activated state at once, then reports the new state, so
                // the view does not wait for the controller.
                boolean newState = !v.isActivated();
                v.setActivated(newState);
                mFavoritesController.setOnFavorites(mealId, newState, this);
            });
        } else {
            handled = false;
        }

        return handled;
    }

    interface DealQuery {
        String[] PROJECTION = {
                "deal_name",
                "deal_image",
                "deal_description",
                "deal_store_image",
                "expiration_date",
                "product_description"
        };

        int NAME = 0;
        int IMAGE = 1;
        int DEAL_DESCRIPTION = 2;
        int STORE_IMAGE = 3;
        int EXPIRATION_DATE = 4;
        int PRODUCT_DESCRIPTION = 5;
    }

    interface MealsQuery {
        String[] PROJECTION = {
                BaseColumns._ID,
                "meal_id",
                "meal_name",
                "meal_preview",
                "meal_on_list",
                "num_favorites"
        };

        int MEAL_ID = 1;
        int MEAL_NAME = 2;
        int MEAL_PREVIEW = 3;
        int ON_LIST = 4;
        int NUM_FAVORITES = 5;
    }
}
