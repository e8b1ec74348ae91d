/*
 * Lists deals in an expandable list grouped by category and filtered by a zip code that the host
 * sets through setZipCode. A CursorLoader reads the deal rows, the group adapter is given the
 * category name column for its groups, and every group is expanded after each load. Each child row
 * binds name, images, description, an add button carrying the deal id, and a relative expiry date.
 * Tapping the add button puts the deal on the shopping list, and tapping the row opens the deal.
 * The zip code survives recreation through the saved state bundle.
 */
package com.torsalia.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.torsalia.R;
import com.torsalia.TorsaliaApplication;
import com.torsalia.controller.ShoppingListController;
import com.torsalia.model.ShoppingItem;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.service.TorsaliaService;
import com.torsalia.ui.widget.SimpleGroupCursorAdapter;

import javax.inject.Inject;

public class DealsFragment extends ScreenFragment implements LoaderManager.LoaderCallbacks<Cursor>, ExpandableListView.OnChildClickListener {
    private static final String STATE_ZIP_CODE = "arg_zip_code";
    /**
     * Child bindings by position: the column at each index of CHILD_FROM feeds the view id at the
     * same index of CHILD_TO, so DEAL_ID goes to the add button and DEAL_EXPIRATION goes to the
     * expiry text.
     */
    private static final int[] CHILD_FROM = new int[]{
            DealsQuery.DEAL_NAME,
            DealsQuery.DEAL_IMAGE,
            DealsQuery.DEAL_DESCRIPTION,
            DealsQuery.STORE_IMAGE,
            DealsQuery.DEAL_ID,
            DealsQuery.DEAL_EXPIRATION};

    private static final int[] CHILD_TO = new int[]{R.id.name, R.id.image, R.id.description, R.id.logo, R.id.action_add_item, R.id.expiration_date};
    private static final int LOADER_DEALS = 2;

    @Inject
    ShoppingListController mShoppingListController;

    private SimpleGroupCursorAdapter mAdapter;
    private ExpandableListView mListView;
    private String mZipCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TorsaliaApplication.get(getContext()).component().inject(this);

        // Restored before initLoader below so that the first query already filters on the zip.
        if (savedInstanceState != null) {
            mZipCode = savedInstanceState.getString(STATE_ZIP_CODE);
        }
        mAdapter = new SimpleGroupCursorAdapter(getActivity(),
                DealsQuery.CATEGORY_NAME,
                R.layout.list_item_deal_group,
                R.layout.list_item_deal_child,
                CHILD_FROM,
                CHILD_TO) {
            @Override
            protected void setViewImage(ImageView view, String value) {
                // The last argument passes whether the view is the deal image rather than the
                // store logo.
                mImageLoader.loadImage(value, view, 0, view.getId() == R.id.image);
            }
        };

        mAdapter.setViewBinder(new SimpleCursorTreeAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
                // Returning true for the two views bound here stops the adapter's default binding
                // for them; every other view falls through to it.
                final boolean isHandled;
                if (view.getId() == R.id.action_add_item) {
                    isHandled = true;
                    // Values are read into finals now because the cursor will have moved to other
                    // rows by the time the button is clicked.
                    final String dealId = cursor.getString(columnIndex);
                    final String dealName = cursor.getString(DealsQuery.DEAL_NAME);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShoppingItem item = new ShoppingItem();
                            // Only the deal id is set on the new shopping item.
                            item.dealId = dealId;
                            mShoppingListController.addToList(item, DealsFragment.this);
                            String message = getString(R.string.added_to_shopping_list, dealName);
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (view.getId() == R.id.expiration_date) {
                    isHandled = true;
                    long time = cursor.getLong(columnIndex);
                    long now = System.currentTimeMillis();
                    // Floors now to a whole multiple of a day in epoch millis, so with a one-day
                    // minimum resolution the span is counted in days from that boundary rather
                    // than from the current moment.
                    long floor = now - now % DateUtils.DAY_IN_MILLIS;
                    String date = DateUtils.getRelativeTimeSpanString(time, floor, DateUtils.DAY_IN_MILLIS).toString();
                    ((TextView) view).setText(getString(R.string.expires_relative, date));
                } else {
                    isHandled = false;
                }
                return isHandled;
            }
        });

        getLoaderManager().initLoader(LOADER_DEALS, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_deals, container, false);

        mListView = (ExpandableListView) view.findViewById(android.R.id.list);
        View emptyView = view.findViewById(android.R.id.empty);
        mListView.setEmptyView(emptyView);
        mListView.setAdapter(mAdapter);
        mListView.setOnChildClickListener(this);

        // Lets the list take part in nested scrolling with a scrolling parent.
        ViewCompat.setNestedScrollingEnabled(mListView, true);

        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader;
        switch (id) {
            case LOADER_DEALS:
                String selection = null;
                String[] selectionArgs = null;
                // Without a zip code the query is unfiltered and returns every deal row.
                if (mZipCode != null) {
                    selection = "zip_code = ?";
                    selectionArgs = new String[]{mZipCode};
                }
                loader = new CursorLoader(getActivity(), TorsaliaContract.Deals.CONTENT_URI, DealsQuery.PROJECTION, selection, selectionArgs, null);
                break;
            default:
                loader = null;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_DEALS:
                mAdapter.setCursor(cursor);
                break;
        }

        // Runs after any load and expands every group so that all deals show without taps.
        for (int index = 0; index < mAdapter.getGroupCount(); index++) {
            mListView.expandGroup(index);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_DEALS:
                // Drops the cursor so the adapter no longer uses it once the loader releases it.
                mAdapter.setCursor(null);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the zip so that onCreate can restore it before starting the loader.
        outState.putString(STATE_ZIP_CODE, mZipCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The child cursor sits on the tapped row; its deal id builds the URI that is opened, and
        // returning true marks the click as handled.
        Cursor cursor = mAdapter.getChild(groupPosition, childPosition);
        String dealId = cursor.getString(DealsQuery.DEAL_ID);
        startActivity(new Intent(Intent.ACTION_VIEW, TorsaliaContract.Deals.buildDealUri(dealId)));
        return true;
    }

    public void setZipCode(String zipCode) {
        // Acts only on a real change, since && binds before ||: null to a value, or a value to
        // anything different, including null. For example, "12345" followed by "12345" does
        // nothing. A change starts a deals refresh for that zip and restarts the loader with the
        // new filter.
        if (mZipCode == null && zipCode != null || (mZipCode != null && !mZipCode.equals(zipCode))) {
            mZipCode = zipCode;
            TorsaliaService.refreshDeals(getActivity(), zipCode);
            getLoaderManager().restartLoader(LOADER_DEALS, null, this);
        }
    }

    @Override
    public String getScreenName() {
        return "deals";
    }

    @Override
    public String getScreenId() {
        return null;
    }

    /**
     * Column order of the deals query; each index constant must equal its column's position in
     * PROJECTION, so CATEGORY_NAME 8 reads deal_category_name and DEAL_EXPIRATION 7 reads
     * expiration_date.
     */
    interface DealsQuery {
        String[] PROJECTION = {
                "_id",
                "deal_id",
                "deal_name",
                "deal_image",
                "deal_description",
                "deal_store_image",
                "deal_category_id",
                "expiration_date",
                "deal_category_name"
        };

        int DEAL_ID = 1;
        int DEAL_NAME = 2;
        int DEAL_IMAGE = 3;
        int DEAL_DESCRIPTION = 4;
        int STORE_IMAGE = 5;
        int CATEGORY_ID = 6;
        int DEAL_EXPIRATION = 7;
        int CATEGORY_NAME = 8;
    }
}
