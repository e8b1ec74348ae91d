/*
 * Shopping list screen that hosts a ShoppingListFragment declared in its layout and sends menu
 * actions to ShoppingListController. The add action opens an AddItemDialog, whose onPositive
 * callback turns non-blank text into a new item. The clear action removes checked items through
 * the controller. The screen also reports whether the fragment's list can still scroll up, and it
 * names itself "shopping_list" to the logger.
 */
package com.torsalia.ui;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.Menu;
import android.view.MenuItem;

import com.torsalia.R;
import com.torsalia.TorsaliaApplication;
import com.torsalia.controller.ShoppingListController;
import com.torsalia.model.ShoppingItem;

import javax.inject.Inject;

public class ShoppingListActivity extends ScreenActivity implements AddItemDialog.Callback {

    @Inject
    ShoppingListController mShoppingListController;

    private static final String ADD_ITEM_DIALOG = "add_item";

    private ShoppingListFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shopping_list);

        TorsaliaApplication.get(this).component().inject(this);

        // The fragment comes from the layout, so it can only be found after setContentView; it is
        // cached for the scroll check.
        mFragment = (ShoppingListFragment) getSupportFragmentManager().
                findFragmentById(R.id.shopping_list_fragment);
    }

    @Override
    protected int getSelectedNavDrawerItem() {
        return R.id.nav_grocery_list;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.shopping_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.action_add_item) {
            // The tag check keeps a second tap from stacking another dialog while one is showing.
            if (getSupportFragmentManager().findFragmentByTag(ADD_ITEM_DIALOG) == null) {
                final AddItemDialog addItemDialog = new AddItemDialog();
                addItemDialog.show(getSupportFragmentManager(), ADD_ITEM_DIALOG);
            }
        } else if (id == R.id.action_clear_checked) {
            mShoppingListController.clearChecked(this);
        } else {
            // Other items go to the base activity, and its result is passed through as this
            // method's result.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPositive(String data) {
        // Text that is empty after trimming is ignored; otherwise the name is stored as typed, so
        // "  milk " is added with its spaces.
        if (!data.trim().isEmpty()) {
            ShoppingItem item = new ShoppingItem();
            item.name = data;
            mShoppingListController.addToList(item, this);
        }
    }

    @Override
    public boolean canSwipeRefreshChildScrollUp() {
        // Direction -1 asks whether the list can scroll up; true means its top row is not yet in
        // view.
        return ViewCompat.canScrollVertically(mFragment.getListView(), -1);
    }

    @Override
    public String getScreenName() {
        return "shopping_list";
    }

    @Override
    public String getScreenId() {
        return null;
    }

}
