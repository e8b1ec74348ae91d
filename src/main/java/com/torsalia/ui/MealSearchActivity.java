/*
 * Hosts a meal search screen built around one MealsFragment created with the category "search".
 * onCreate adds the fragment, or finds it again by tag after recreation. The action-bar SearchView
 * sends each text change to the fragment's requestQueryUpdate, which stores the keyword and
 * restarts pagination. The query passed in through start is placed into the SearchView once the
 * menu exists. Picking a meal opens a view intent for its URI, a filter change resets the
 * fragment, and closing the search view finishes the activity.
 */
package com.torsalia.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.torsalia.R;
import com.torsalia.provider.TorsaliaContract;

public class MealSearchActivity extends ScreenActivity implements
        FiltersDialogFragment.Callback, MealsFragment.Callbacks {
    public static final String EXTRA_QUERY = "query";
    private MealsFragment mFragment;
    private SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_search);
        setUpEnabled(true);
        setTitle(null);

        // Only a fresh start adds the fragment under "meals_fragment". After recreation the
        // fragment manager restores it itself, so the lookup by the same tag re-links mFragment
        // without adding a second copy.
        if (savedInstanceState == null) {
            mFragment = MealsFragment.newInstance("search", this);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.root_container, mFragment, "meals_fragment")
                    .commit();
        }

        else {
            mFragment = (MealsFragment) getSupportFragmentManager().findFragmentByTag("meals_fragment");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.meals_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem != null) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Not iconified means the search field is expanded and ready for typing as soon as the
            // screen opens.
            mSearchView.setIconified(false);
            mSearchView.setQueryHint(getString(R.string.hint_search));
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) { return true; }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Every keystroke starts a fresh page sequence with the new keyword. The null
                    // check guards against the tag lookup in onCreate finding nothing.
                    if (mFragment != null)
                        mFragment.requestQueryUpdate(s);
                    return true;
                }
            });
            mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // The screen has no use without the search field, so closing it leaves the
                    // activity. Returning false lets the SearchView still run its default close
                    // handling.
                    finish();
                    return false;
                }
            });
            // Setting the query text fires onQueryTextChange, which is how the initial keyword
            // reaches the fragment.
            mSearchView.setQuery(getIntent().getStringExtra(EXTRA_QUERY), true);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item is consumed here, and any other item falls through to the base class.
        return item.getItemId() == R.id.action_search || super.onOptionsItemSelected(item);
    }

    @Override
    public void onMealSelected(String mealId, String category) {
        // The category argument is ignored, because the meal URI is built from the id alone.
        Intent intent = new Intent(Intent.ACTION_VIEW, TorsaliaContract.Meals.buildMealUri(mealId));
        startActivity(intent);
    }

    @Override
    public void onFiltersChanged() {
        // A filter change restarts paging from the first page with the current keyword.
        mFragment.reset();
    }

    @Override
    public String getScreenName() {
        return "meals";
    }

    @Override
    public String getScreenId() {
        return "search";
    }

    /**
     * The query travels as EXTRA_QUERY and is read back in onCreateOptionsMenu.
     */
    public static void start(Context context, String query) {
        Intent intent = new Intent(context, MealSearchActivity.class);
        intent.putExtra(EXTRA_QUERY, query);
        context.startActivity(intent);
    }
}
