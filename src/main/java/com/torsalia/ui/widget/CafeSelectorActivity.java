/*
 * Lets the user pick a primary cafe from a list grouped by office. Cafes come from a loader and
 * are placed in an expandable list, and every group is expanded after each load. A child click
 * reads the cafe id, saves it through the controller, returns it to the caller and closes the
 * screen.
 */
package com.torsalia.ui.widget;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ExpandableListView;

import com.torsalia.R;
import com.torsalia.TorsaliaApplication;
import com.torsalia.controller.CafeCoachController;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.ui.BaseActivity;

import javax.inject.Inject;

/**
 * Lists the cafes under their offices. A choice becomes the primary cafe and is returned as the
 * String extra "cafe_id".
 */
public class CafeSelectorActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, ExpandableListView.OnChildClickListener {

    private static final int LOADER_CAFES = 1;

    /**
     * The index constants must match the order of PROJECTION. _id sits at 0.
     */
    interface CafesQuery {
        String[] PROJECTION = {
                "_id",
                "cafe_id",
                "cafe_name",
                "cafe_location_name",
        };

        int ID = 1;
        int NAME = 2;
        int LOCATION_NAME = 3;
    }

    @Inject
    CafeCoachController mCafeCoachController;

    private ExpandableListView mListView;
    private SimpleGroupCursorAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseActivity injects only its own fields.
        TorsaliaApplication.get(this).component().inject(this);
        setContentView(R.layout.activity_cafe_selector);
        setTitle(R.string.update_primary_cafe);
        // Shows the up arrow, which closes the screen, and locks the drawer closed.
        setUpEnabled(true);

        // Groups by the office name, which the group row shows.
        mAdapter = new SimpleGroupCursorAdapter(this, CafesQuery.LOCATION_NAME,
                android.R.layout.simple_expandable_list_item_1, R.layout.cafe_spinner_item,
                new int[]{CafesQuery.NAME}, new int[]{android.R.id.text1});
        mListView = (ExpandableListView) findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnChildClickListener(this);

        getSupportLoaderManager().initLoader(LOADER_CAFES, null, this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // The child is the cursor row of the clicked cafe, and ID reads its cafe_id column.
        String cafeId = mAdapter.getChild(groupPosition, childPosition).getString(CafesQuery.ID);
        mCafeCoachController.updatePrimaryCafe(cafeId);
        setResult(RESULT_OK, new Intent().putExtra("cafe_id", cafeId));
        finish();
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ordered by office, then by cafe name within each office.
        return new CursorLoader(this, TorsaliaContract.Cafes.CONTENT_URI, CafesQuery.PROJECTION,
                null, null, "cafe_location ASC, cafe_name ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.setCursor(data);
        // Groups are expanded again after every load, so each cafe is visible without a tap.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.setCursor(null);
    }
}
