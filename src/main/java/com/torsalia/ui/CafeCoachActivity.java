/*
 * Shows coaching content for one cafe. The cafe id comes from saved state, then the launching URI,
 * then the account's stored primary cafe and, failing those, a primary-cafe API request. Before
 * the superclass runs, matching web and "torsalia" links are rewritten into a cafe content URI so
 * the id can be read from the intent. After authentication the feature is checked, cafes are
 * fetched, and the selection fragment and a CafeCoachFragment under the "cafe" tag are set up.
 * Later picks from the right-hand drawer swap that pane, and the loaded cafe name appears as a
 * menu action that toggles the drawer.
 */
package com.torsalia.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.torsalia.R;
import com.torsalia.common.api.ResponseError;
import com.torsalia.common.model.Feature;
import com.torsalia.common.util.AuthUtils;
import com.torsalia.common.util.RxUtils;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.service.TorsaliaService;

import java.net.HttpURLConnection;

import rx.Subscription;

/**
 * The "Cafe Coach" screen.
 */
public class CafeCoachActivity extends ScreenActivity implements CafeCoachFragment.Callback,
        CafeSelectionFragment.Callback, FiltersDialogFragment.Callback{

    /**
     * Bundle key under which onSaveInstanceState stores mCafeId and onCreate restores it.
     */
    private static final String STATE_CAFE_ID = "cafe_id";
    private static final Uri CAFE_COACH_URI = Uri.parse("https://meals.example/cafe-coach");
    private static final Uri CAFE_COACH_URI_NEW = Uri.parse("https://meals.example/my-cafe");
    /**
     * Read by tryTranslateIntent when the link path has no second segment to take the id from.
     */
    private static final String QUERY_CAFE_ID = "cafe_id";

    /**
     * Null until some source supplies an id. onCafeSelected compares against it to skip reloading,
     * it is saved across recreation, and getScreenId reports it.
     */
    private String mCafeId;
    /**
     * Set by onCafeLoaded; until then the menu action's text is empty.
     */
    private String mCafeName;
    private DrawerLayout mDrawerLayout;
    private TextView mErrorMessage;
    private View mUpdatePrimaryCafe;
    private View mMissingPrimaryCafe;
    /**
     * Set only when the primary-cafe request is made, so onDestroy can unsubscribe it.
     */
    private Subscription mPrimaryCafeSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the superclass and before the intent data is read below, so both see the
        // rewritten URI.
        tryTranslateIntent(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cafe_coach);

        mErrorMessage = (TextView) findViewById(R.id.error_message);
        mUpdatePrimaryCafe = findViewById(R.id.update_primary_cafe);
        mMissingPrimaryCafe = findViewById(R.id.missing_primary_cafe);

        Uri uri = getIntent().getData();
        // Saved state takes precedence over the URI, so a recreated screen keeps a cafe picked
        // later from the drawer.
        if (savedInstanceState != null) {
            mCafeId = savedInstanceState.getString(STATE_CAFE_ID);
        }
        else if (uri != null) {
            mCafeId = TorsaliaContract.Cafes.getCafeId(uri);
        }
    }

    @Override
    protected void onAuthenticated(Account account, boolean newlyAuthenticated) {
        super.onAuthenticated(account, newlyAuthenticated);

        // An account without the feature gets a toast and is sent back to the root screen; nothing
        // else is set up.
        if (!AuthUtils.hasFeature(this, account, Feature.CAFE_COACH)) {
            Toast.makeText(this, R.string.feature_not_allowed, Toast.LENGTH_SHORT).show();
            returnToRoot();
        }
        else {
            // Cafes are fetched however the id is found.
            TorsaliaService.fetchCafes(this);

            if (mCafeId == null) {
                mCafeId = AuthUtils.getUserData(this, "primary_cafe");
            }

            // The layout must declare this fragment, since it is used below without a null check.
            CafeSelectionFragment selectionFragment =
                    (CafeSelectionFragment) getSupportFragmentManager().findFragmentById(R.id.cafe_selection);

            if (mCafeId != null) {
                selectionFragment.setCafeId(mCafeId);
                replacePane(CafeCoachFragment.newInstance(mCafeId));
            }
            else {
                // Dropped when the screen is destroyed.
                mPrimaryCafeSubscription = mTorsaliaApi.getPrimaryCafe()
                    .compose(RxUtils.applySchedulers())
                    .subscribe(cafe -> {
                        // A response with a null cafeId leaves the pane unchanged.
                        mCafeId = cafe.cafeId;
                        if (mCafeId != null) {
                            selectionFragment.setCafeId(mCafeId);
                            replacePane(CafeCoachFragment.newInstance(mCafeId));
                        }
                    }, e -> {
                        ResponseError error = ResponseError.from(e);
                        // Only a 404 shows the missing-primary panel and its update button; any
                        // other error leaves the screen unchanged.
                        if (error.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                            mMissingPrimaryCafe.setVisibility(View.VISIBLE);
                            selectionFragment.setActivated(true);
                            String defaultMessage = getString(R.string.error_generic);
                            // The generic error text is passed in alongside the error for getError
                            // to use.
                            String errorMessage = error.getError(defaultMessage);
                            mErrorMessage.setText(errorMessage);
                            mUpdatePrimaryCafe.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    selectionFragment.updatePrimaryCafe();
                                }
                            });
                        }
                    });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Null when the id came from state, the URI or the account, since no request was made.
        if (mPrimaryCafeSubscription != null) {
            mPrimaryCafeSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // No fragment is under the "cafe" tag until replacePane has shown a cafe.
        CafeCoachFragment cafeFragment = (CafeCoachFragment) getSupportFragmentManager().findFragmentByTag("cafe");
        // Direction -1 asks whether the list can still scroll up, so true means it is not at the
        // top.
        return cafeFragment != null && ViewCompat.canScrollVertically(cafeFragment.getListView(), -1);
    }

    protected void replacePane(Fragment fragment) {
        // Hides the missing-primary panel whenever a cafe pane is shown.
        mMissingPrimaryCafe.setVisibility(View.GONE);
        // replace leaves one fragment in root_container under the "cafe" tag, which
        // canSwipeRefreshChildScrollUp and onFiltersChanged look up.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.root_container, fragment, "cafe")
                // A reply may come after the state is saved; a restored screen looks the cafe up again.
                .commitAllowingStateLoss();
    }

    @Override
    public void onAttachFragment(android.app.Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // toggleCafeDrawer and the menu action's click listener depend on this field being set
        // here.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.cafe_drawer);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A null id is saved too. On restore it skips the URI branch and falls back to the
        // account's primary cafe.
        outState.putString(STATE_CAFE_ID, mCafeId);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getSelectedNavDrawerItem() {
        return R.id.nav_cafe_coach;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cafe, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The action view is rebuilt on every prepare, which picks up a new name after
        // onCafeLoaded invalidates the menu.
        MenuItem item = menu.findItem(R.id.cafe);
        if (item != null) {
            TextView view = new TextView(this);
            int color = getResources().getColor(R.color.primary);
            view.setTextColor(color);
            view.setText(mCafeName);
            view.setGravity(Gravity.CENTER_VERTICAL);

            Drawable icon = getResources().getDrawable(R.drawable.ic_nav_cafe);
            // SRC_IN paints the icon's opaque area in the primary colour, so it matches the text.
            icon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
            // Each click flips the right-hand drawer based on whether it is open at that moment.
            view.setOnClickListener(v -> toggleCafeDrawer(!mDrawerLayout.isDrawerOpen(Gravity.RIGHT)));
            item.setActionView(view);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCafeSelected(String cafeId) {
        // Picking the cafe already shown only closes the drawer, without rebuilding the pane.
        if (mCafeId == null || !mCafeId.equals(cafeId)) {
            mCafeId = cafeId;

            Fragment fragment = CafeCoachFragment.newInstance(mCafeId);
            replacePane(fragment);
        }
        toggleCafeDrawer(false);
    }

    private void toggleCafeDrawer(boolean open) {
        if (open) {
            mDrawerLayout.openDrawer(Gravity.RIGHT);
        }
        else {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    /**
     * Rewrites a link whose scheme is CAFE_COACH_URI's or "torsalia" and whose path starts with
     * either prefix path. For /my-cafe/42?x=1 the segments are my-cafe and 42, giving the cafe URI
     * for 42 with query x=1. For /cafe-coach?cafe_id=7 there is one segment, so the id 7 comes
     * from the query. With neither, the plain Cafes content URI is used.
     */
    private static void tryTranslateIntent(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                final String prefixPath = CAFE_COACH_URI.getPath();
                final String newPrefixPath = CAFE_COACH_URI_NEW.getPath();
                final String path = uri.getPath();
                if ((CAFE_COACH_URI.getScheme().equals(uri.getScheme())
                        || "torsalia".equals(uri.getScheme()))
                        && (path.startsWith(prefixPath) || path.startsWith(newPrefixPath))) {
                    Uri newUri = TorsaliaContract.Cafes.CONTENT_URI;
                    // Segment 0 is the prefix, so a second segment is taken as the cafe id.
                    String cafeId = uri.getPathSegments().size() > 1
                        ? uri.getPathSegments().get(1)
                        : null;
                    if (cafeId == null) {
                        cafeId = uri.getQueryParameter(QUERY_CAFE_ID);
                    }
                    if (cafeId != null) {
                        // The original query string is carried over onto the cafe URI.
                        newUri = TorsaliaContract.Cafes.buildCafeUri(cafeId)
                                .buildUpon()
                                .query(uri.getQuery())
                                .build();
                    }
                    // The new intent carries only ACTION_VIEW and the rewritten URI.
                    activity.setIntent(new Intent(Intent.ACTION_VIEW, newUri));
                }
            }
        }
    }

    @Override
    public void onCafeLoaded(String cafeName) {
        mCafeName = cafeName;

        // Invalidation makes onPrepareOptionsMenu rebuild the action view with the new name.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onCafeClicked() {
        toggleCafeDrawer(true);
    }

    @Override
    public void onFragmentCreated() {
        // The fragment calls this once it is created, so swipe refresh is set up only after a cafe
        // pane exists.
        trySetupSwipeRefresh();
    }

    @Override
    public String getScreenName() {
        return "cafe_coach";
    }

    @Override
    public String getScreenId() {
        // Null until a cafe id is known from any of the sources.
        return mCafeId;
    }

    @Override
    public void onFiltersChanged() {
        // Filters apply to the current cafe pane, which is found by its tag and asked to refresh.
        CafeCoachFragment cafeFragment = (CafeCoachFragment) getSupportFragmentManager().findFragmentByTag("cafe");
        cafeFragment.refresh();
    }
}
