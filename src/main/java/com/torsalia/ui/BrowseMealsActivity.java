/*
 * Shows a two-tab meal browser. A ViewPager's first page lists meal categories, its second lists
 * all meals, and the tabs are bound to the pager. A launching URI whose first path segment is
 * "recipes" opens on the meals tab, and a non-empty "q" query parameter also starts the search
 * screen with that text. Category and meal picks become content URIs opened with ACTION_VIEW
 * intents. When the filter dialog reports a change, the activity finds the live pager fragments by
 * their pager tag and resets each MealsFragment among them.
 */
package com.torsalia.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.torsalia.R;
import com.torsalia.provider.TorsaliaContract;

public class BrowseMealsActivity extends ScreenActivity implements FiltersDialogFragment.Callback,
        MealCategoriesFragment.Callbacks, MealsFragment.Callbacks {

    private static final String TAG_FILTER_DIALOG = "filter_dialog";

    private ViewPager mViewPager;

    private TabLayout mTabs;
    private FragmentPagerAdapter mFragmentPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_browse_meals);

        mTabs = (TabLayout) findViewById(R.id.meal_tabs);
        mViewPager = (ViewPager) findViewById(R.id.meal_pager);
        mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 is the categories page; any other position, which with a count of 2
                // means only 1, is the all-meals list.
                return position == 0
                        ? MealCategoriesFragment.newInstance(BrowseMealsActivity.this)
                        : MealsFragment.newInstance(null, BrowseMealsActivity.this);
            }

            @Override
            public int getCount() {
                // This fixed count is also the bound for findFragmentByPosition and the loop in
                // onFiltersChanged.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0
                        ? getString(R.string.meal_categories)
                        : getString(R.string.meal_type_all);
            }
        };
        mViewPager.setAdapter(mFragmentPagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles, so the adapter must
        // be set first.
        mTabs.setupWithViewPager(mViewPager);

        Uri data = getIntent().getData();
        // A missing URI or one with no path segments yields null, which never equals "recipes"; a
        // path of /recipes/12 gives "recipes" and selects page 1.
        String path = data == null || data.getPathSegments().size() <= 0
                ? null
                : data.getPathSegments().get(0);
        if ("recipes".equals(path)) {
            mViewPager.setCurrentItem(1);
        }

        if (data != null) {
            String query = data.getQueryParameter("q");
            if (!TextUtils.isEmpty(query)) {
                // The search screen is started on top of this one, which still finishes building
                // its tabs.
                MealSearchActivity.start(this, query);
            }
        }
    }

    /**
     * Builds the tag FragmentPagerAdapter gives the fragments it adds, "android:switcher:" plus
     * pager id plus item id. It returns null for a position outside 0..count-1 or a page not yet
     * created. The cast is unchecked, so callers test the real type, as onFiltersChanged does.
     */
    private <T extends Fragment & ScrollableFragment> T findFragmentByPosition(int position) {
        Fragment fragment = null;
        if (position >= 0 && position <= mFragmentPagerAdapter.getCount() - 1) {
            String tag = "android:switcher:" + mViewPager.getId() + ":" + mFragmentPagerAdapter.getItemId(position);
            fragment = getSupportFragmentManager().findFragmentByTag(tag);
        }
        return (T) fragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.browse_meals, menu);

        return true;
    }

    @Override
    protected int getSelectedNavDrawerItem() {
        return R.id.nav_meals;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        int id = item.getItemId();

        if (id == R.id.action_filter) {
            // The tag lookup keeps repeated taps from stacking a second filter dialog.
            if (getSupportFragmentManager().findFragmentByTag(TAG_FILTER_DIALOG) == null) {
                FiltersDialogFragment filterDialog = FiltersDialogFragment.newInstance();
                filterDialog.show(getSupportFragmentManager(), TAG_FILTER_DIALOG);
            }
        }
        else if (id == R.id.action_search) {
            startActivity(new Intent(this, MealSearchActivity.class));
        }
        else {
            // Items this screen does not know are passed to the superclass, whose result is
            // returned.
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onMealSelected(String mealId, String path) {
        // Only the meal id is used to build the URI; which screen shows it is left to intent
        // resolution.
        Uri uri = TorsaliaContract.Meals.buildMealUri(mealId);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public String getScreenName() {
        return "meals";
    }

    @Override
    public String getScreenId() {
        return null;
    }

    @Override
    public void onFiltersChanged() {
        // Pages that have not been created yet come back null, fail the instanceof test and are
        // skipped.
        for (int i = 0; i < mFragmentPagerAdapter.getCount(); i++) {
            Fragment fragment = findFragmentByPosition(i);
            if (fragment instanceof MealsFragment) {
                ((MealsFragment) fragment).reset();

            }
        }
    }

    @Override
    public void onCategorySelected(String categoryId) {
        // The category opens through its content URI the same way a meal does in onMealSelected.
        Uri uri = TorsaliaContract.MealCategories.buildCategoryUri(categoryId);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

}
