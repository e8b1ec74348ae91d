/*
 * Shows the meals of one category and opens the detail screen for a selected meal. Before the base
 * setup runs, onCreate rewrites a web or app-scheme category link into a content URI, reads the
 * category id from it, and starts a loader that supplies the title and description. The meals list
 * lives in the MealsFragment pane; the description is handed to it once, and a change of filters
 * resets it. A "q" parameter on the link also opens a search for that term on top of this screen.
 */
package com.torsalia.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torsalia.R;
import com.torsalia.common.log.Logger;
import com.torsalia.provider.TorsaliaContract;

public class MealCategoryActivity extends SimpleSinglePaneActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, FiltersDialogFragment.Callback
        , MealsFragment.Callbacks {

    private static final int LOADER_CATEGORY = 3153;
    /**
     * Web base for category links; its scheme and path prefix decide which incoming links are
     * rewritten.
     */
    public static final Uri MEAL_CATEGORY_URI = Uri.parse("https://recipes-app.example/recipe-categories/");

    private String mCategory;

    private View mCategoryDescription;

    private TextView mDescription;

    /**
     * Set after the description has been given to the pane, so later deliveries of the cursor do
     * not set it again.
     */
    private boolean mInit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Has to run before super.onCreate and before getIntent is read below, so that both see
        // the content URI instead of the web link.
        tryTranslateIntent(this);

        super.onCreate(savedInstanceState);

        mCategory = TorsaliaContract.MealCategories.getCategoryId(getIntent().getData());

        getSupportLoaderManager().initLoader(LOADER_CATEGORY, null, this);

        // The query string is carried over when a web link is rewritten, so a "q" parameter opens
        // a search on top of this category, once: a recreated screen has it already.
        Uri uri = getIntent().getData();

        if (uri != null && savedInstanceState == null) {
            String term = uri.getQueryParameter("q");
            if (!TextUtils.isEmpty(term)) {
                MealSearchActivity.start(this, term);
            }
        }
    }

    @Override
    protected Fragment onCreatePane() {
        return new MealsFragment();
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_meal_categories;
    }

    @Override
    public void onMealSelected(String mealId, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW, TorsaliaContract.Meals.buildMealUri(mealId));
        startActivity(Logger.withReferer(intent, this));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        switch (id) {
            case LOADER_CATEGORY: {

                // Queries the single category row for mCategory, taking its columns from
                // CategoriesQuery.
                loader = new CursorLoader(this,
                        TorsaliaContract.MealCategories.buildCategoryUri(mCategory), CategoriesQuery.PROJECTION
                        , null
                        , null
                        , null);
            } break;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case LOADER_CATEGORY: {
                // An empty cursor leaves the title and the pane unchanged.
                if(cursor.moveToFirst()) {
                    setTitle(cursor.getString(CategoriesQuery.TITLE));

                    String description = cursor.getString(CategoriesQuery.DESCRIPTION);

                    if(!TextUtils.isEmpty(description)) {
                        if(!mInit) {
                            MealsFragment fragment =
                                    (MealsFragment) getFragment();
                            fragment.setDescription(description);
                            mInit = true;
                        }
                    }
                }
            } break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onFiltersChanged() {
        // The pane from onCreatePane is a MealsFragment, which makes this cast hold.
        MealsFragment fragment =
                (MealsFragment) getFragment();
        fragment.reset();
    }

    @Override
    public String getScreenName() {
        return "meal_category";
    }

    @Override
    public String getScreenId() {
        return mCategory;
    }

    @Override
    public String getReferrerName() {
        return Logger.getRefererName(getIntent());
    }

    @Override
    public String getReferrerId() {
        return Logger.getRefererId(getIntent());
    }

    /**
     * Indices are positions in PROJECTION.
     */
    interface CategoriesQuery {
        int NAME = 0;
        int TITLE = 1;
        int DESCRIPTION = 2;
        String[] PROJECTION = { "category_name"
                , "category_title"
                , "category_description"};
    }

    // Rewrites web and app-scheme category links into the category content URI.
    private static void tryTranslateIntent(Activity activity) {
        Intent intent = activity.getIntent();

        if (intent == null) {
            return;
        }

        Uri uri = intent.getData();
        if (uri == null || TextUtils.isEmpty(uri.getPath())) {
            return;
        }

        String path = uri.getPath();

        // A link with the web scheme or the "torsalia" scheme qualifies when its path starts with
        // the category prefix.
        if ((MEAL_CATEGORY_URI.getScheme().equals(uri.getScheme()) || "torsalia".equals(uri.getScheme())) &&
                path.startsWith(MEAL_CATEGORY_URI.getPath())) {

            // Segment 0 is the prefix, so for the path /recipe-categories/desserts the id is
            // "desserts".
            String id = uri.getPathSegments().get(1);
            // The raw encoded query is carried over unchanged, which keeps a "q" term available to
            // onCreate.
            uri = TorsaliaContract.MealCategories.buildCategoryUri(id)
                    .buildUpon()
                    .encodedQuery(uri.getEncodedQuery())
                    .build();
            activity.setIntent(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
