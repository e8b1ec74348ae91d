/*
 * Shows deals for a zip code and lets the user choose which stores to include from a grid inside a
 * sliding-up panel. The zip code comes from saved preferences, from a location lookup, or from
 * five typed digits. Each new value goes through updateZipCode, which starts a background store
 * update and restarts the store loader that fills the grid. On each load, the grid's checked items
 * are set from the is_selected column. When the panel collapses, the checked store ids are sent to
 * the stores controller if the user changed them, and the zip code is saved and passed to the
 * embedded DealsFragment.
 */
package com.torsalia.ui;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.torsalia.R;
import com.torsalia.TorsaliaApplication;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.controller.StoresController;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.ui.widget.TorsaliaCursorAdapter;
import com.torsalia.util.LocationManager;
import com.torsalia.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class DealsActivity extends ScreenActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, LocationManager.LocationCallback {
    /**
     * Loader id for the store query; onLoadFinished acts only on this id.
     */
    private static final int LOADER_STORE = 3255;
    /**
     * Request code sent with the location permission request and matched in onPermissionGranted to
     * start a location lookup.
     */
    private static final int REQUEST_PERMISSION_LOCATION_DEALS = 3;

    @Inject
    LocationManager mLocationManager;
    @Inject
    StoresController mStoresController;
    private View mUseMyLocation;
    private EditText mZipCode;
    /**
     * Set when the zip field is touched so that the next panel expansion focuses it; toggleZipCode
     * clears it on every call.
     */
    private boolean mFocusOnToggle;
    /**
     * Set by any grid click so that the selection is written to the stores controller on the next
     * collapse, then cleared.
     */
    private boolean mSelectionChanged;
    /**
     * The zip code the store and deals queries filter on; while it is null the store query is
     * unfiltered.
     */
    private String mActiveZipCode;
    private TextView mSelection;
    private SlidingUpPanelLayout mPanelLayout;
    private GridView mGridView;
    private TorsaliaCursorAdapter mAdapter;
    /**
     * The embedded deals list; it receives the zip code when the panel collapses or a new location
     * arrives.
     */
    private DealsFragment mDealsFragment;

    /**
     * Delegates to checkHasPermission with this screen's request code and rationale string; a true
     * result lets callers fetch the location right away.
     */
    private boolean checkLocationPermission() {
        return checkHasPermission(REQUEST_PERMISSION_LOCATION_DEALS, Manifest.permission.ACCESS_FINE_LOCATION,
                R.string.request_permission_location_content_deals);
    }

    @Override
    protected void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);

        // Only the deals location request starts a lookup; its result comes back through
        // onLocationReady.
        if (requestCode == REQUEST_PERMISSION_LOCATION_DEALS) {
            mLocationManager.getLocation(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deals);
        // Pans the window rather than resizing it when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Injection fills mLocationManager and mStoresController, so it must run before the
        // location calls below.
        TorsaliaApplication.get(this).component().inject(this);
        mDealsFragment = (DealsFragment) getSupportFragmentManager().findFragmentById(R.id.discounts_fragment);
        mZipCode = (EditText) findViewById(R.id.zip_code);
        mUseMyLocation = findViewById(R.id.use_my_location);
        mSelection = (TextView) findViewById(R.id.selection);
        mPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_panel);
        findViewById(R.id.btn_positive).setOnClickListener(this);

        mGridView = (GridView) findViewById(R.id.grid);
        // The adapter starts with no cursor, gets one in onLoadFinished, and binds only the store
        // image column to the image view.
        mAdapter = new TorsaliaCursorAdapter(this, R.layout.list_item_store_selector, null,
                new int[]{StoresQuery.STORE_IMAGE},
                new int[]{R.id.image});
        mGridView.setAdapter(mAdapter);

        // Obtain the stored zip code
        mActiveZipCode = PrefUtils.getZipCode(this, AuthUtils.getActiveAccountName(this));
        // Because the && chain short-circuits, a stored zip code skips both the permission check
        // and the location prompt.
        if (mActiveZipCode == null && checkLocationPermission() && mLocationManager.promptEnableLocation(this)) {
            mLocationManager.getLocation(this);
        }

        mUseMyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkLocationPermission() && mLocationManager.promptEnableLocation(DealsActivity.this)) {
                    mLocationManager.getLocation(DealsActivity.this);
                }
            }
        });

        mZipCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the field opens the panel and requests focus on expansion; returning
                // false lets the EditText handle the touch as usual.
                mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                mFocusOnToggle = true;
                return false;
            }
        });

        // Update the zipcode if user changes it
        mZipCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a full five-character value that differs from the active zip updates
                // anything, so partial input is ignored, and so is the setText inside
                // updateZipCode, which writes the same value back.
                if (s.length() == 5 && (mActiveZipCode == null || !mActiveZipCode.equals(s.toString()))) {
                    updateZipCode(s.toString());
                    // Logged after updateZipCode so that the event carries the new active zip.
                    mLogger.createSearchEvent(DealsActivity.this)
                            .targetType("zip_code")
                            .targetId(mActiveZipCode)
                            .submit();
                }
            }
        });

        mZipCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // The input manager is looked up once, when the listener is built, and reused each
            // time the field gains focus.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        // Starts with the field showing the active zip and not focusable until the panel expands.
        toggleZipCode(false);
        updateSelectionCount();

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid keeps its own checked state; this click handler only marks that a save
                // is needed and refreshes the count label.
                mSelectionChanged = true;
                updateSelectionCount();
            }
        });

        mPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelCollapsed(View view) {
                // Resets the field text to the active zip, which discards any unfinished typing,
                // and makes the field unfocusable.
                toggleZipCode(false);
                // Store the selected stores
                if (mSelectionChanged) {
                    List<String> storeIds = new ArrayList<>();
                    // Checked positions can include entries whose value is false after an item is
                    // unchecked, so only true values are kept. Each position is mapped to the
                    // adapter's cursor row to read its store id.
                    SparseBooleanArray items = mGridView.getCheckedItemPositions();
                    for (int i = 0; i < items.size(); i++) {
                        if (items.valueAt(i)) {
                            Cursor c = (Cursor) mAdapter.getItem(items.keyAt(i));
                            storeIds.add(c.getString(StoresQuery.STORE_ID));
                        }
                    }
                    mStoresController.setStoresSelected(storeIds);
                }
                // Cleared on every collapse; the zip code below is saved and passed on each time,
                // whether or not the selection changed.
                mSelectionChanged = false;

                // Save the active zip code
                PrefUtils.setZipCode(getBaseContext(), AuthUtils.getActiveAccountName(getBaseContext()), mActiveZipCode);
                // DealsFragment.setZipCode ignores an unchanged value, so repeated collapses do
                // not reload the deals.
                mDealsFragment.setZipCode(mActiveZipCode);
            }

            @Override
            public void onPanelExpanded(View view) {
                // Enables the field and focuses it only when the expansion came from touching it.
                toggleZipCode(true);
                mLogger.createMotionEvent(DealsActivity.this)
                        .actionType("click")
                        .targetType("button")
                        .targetId("filter_by_store")
                        .submit();
            }
        });

        // The first load uses the zip read from preferences, or no filter if none was stored.
        getSupportLoaderManager().initLoader(LOADER_STORE, null, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop.
        mLocationManager.register(this);
    }

    @Override
    protected void onStop() {
        mLocationManager.unregister(this);
        super.onStop();
    }

    private void updateSelectionCount() {
        // The checked count serves as both the plural selector and the formatted number; for
        // example, 3 picks the plural form for 3 and fills in 3.
        mSelection.setText(getResources()
                .getQuantityString(R.plurals.stores_selected, mGridView.getCheckedItemCount(), mGridView.getCheckedItemCount()));
    }

    /**
     * Always rewrites the field with the active zip, so collapsing or expanding shows the
     * committed value, not leftover typing.
     */
    private void toggleZipCode(boolean enable) {
        mZipCode.setText(mActiveZipCode);
        mZipCode.setFocusable(enable);
        mZipCode.setFocusableInTouchMode(enable);
        if (enable && mFocusOnToggle) {
            mZipCode.requestFocus();
        }

        // Reset the trigger so it doesn't get requested on next expansion
        mFocusOnToggle = false;
    }

    @Override
    public void onClick(View v) {
        // The positive button only collapses the panel; saving happens in onPanelCollapsed.
        mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Override
    protected int getSelectedNavDrawerItem() {
        return R.id.nav_discounts;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader;
        switch (id) {
            case LOADER_STORE:
                // With no active zip the selection stays null and the query returns every store
                // row.
                String selection = null;
                String[] selectionArgs = null;
                if (mActiveZipCode != null) {
                    selection = "store_zip_code =?";
                    selectionArgs = new String[]{mActiveZipCode};
                }
                loader = new CursorLoader(this,
                        TorsaliaContract.Stores.CONTENT_URI,
                        StoresQuery.PROJECTION,
                        selection,
                        selectionArgs,
                        null);
                break;
            default:
                loader = null;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case LOADER_STORE:
                mAdapter.swapCursor(data);
                // Choices are cleared before they are reapplied so that positions from a previous
                // cursor do not stay checked; a row is checked when its is_selected value is above
                // zero.
                mGridView.clearChoices();
                for (int i = 0; i < data.getCount(); i++) {
                    data.moveToPosition(i);
                    mGridView.setItemChecked(i, data.getInt(StoresQuery.SELECTED) > 0);
                }
                // Refreshes the label without setting mSelectionChanged, so the selection just
                // loaded is not written back on collapse.
                updateSelectionCount();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
        }
    }

    /**
     * Returns true only when the zip differs from the active one, compared null-safely, so null
     * against null counts as equal. On a change it stores the zip, writes it into the field, asks
     * the controller for that zip's stores on a background task, and restarts the store loader to
     * refill the grid.
     */
    private boolean updateZipCode(String zipCode) {
        boolean restart = false;
        if (!TextUtils.equals(mActiveZipCode, zipCode)) {
            mActiveZipCode = zipCode;
            restart = true;
            mZipCode.setText(zipCode);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    mStoresController.updateStores(mActiveZipCode);
                    return null;
                }
            }.execute();
            getSupportLoaderManager().restartLoader(LOADER_STORE, null, this);
        }

        return restart;
    }

    @Override
    public void onLocationReady(String zipCode) {
        // A located zip that matches the active one is dropped; a different one is sent to the
        // deals fragment at once, without waiting for the panel to collapse.
        if (updateZipCode(zipCode)) {
            mDealsFragment.setZipCode(mActiveZipCode);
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

    @Override
    public void onBackPressed() {
        // If the panel is expanded close it instead of the activity
        if (mPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Column order of the store query; each index constant must equal its column's position in
     * PROJECTION, so STORE_ID 1 reads store_id and SELECTED 3 reads is_selected.
     */
    public interface StoresQuery {
        String[] PROJECTION = {
                "_id",
                "store_id",
                "store_image",
                "is_selected"
        };

        int STORE_ID = 1;
        int STORE_IMAGE = 2;
        int SELECTED = 3;
    }
}
