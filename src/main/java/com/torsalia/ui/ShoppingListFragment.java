/*
 * Shows the shopping list as an expandable list grouped by category, with rows loaded through a
 * CursorLoader from the shopping-list content URI. onCreate injects the controller, builds the
 * adapter with this fragment as view binder, and starts the loader. onCreateView attaches the
 * adapter and registers this fragment for clicks and modal multi-choice, and onLoadFinished swaps
 * in each new cursor. A tap toggles an item's checkbox through the controller, or toggles its
 * selection while the contextual action mode is open; that mode can select all or remove the
 * selected children. mActionMode is the shared state that switches click handling between the two
 * modes.
 */
package com.torsalia.ui;

import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TextView;

import com.torsalia.R;
import com.torsalia.TorsaliaApplication;
import com.torsalia.common.util.TorsaliaUtils;
import com.torsalia.controller.ShoppingListController;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.ui.widget.SimpleGroupCursorAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ShoppingListFragment extends ScreenFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        AbsListView.MultiChoiceModeListener,
        ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener,
        SimpleCursorTreeAdapter.ViewBinder {

    /**
     * Loader id the callbacks switch on; onCreateLoader returns null for any other id.
     */
    private static final int LOADER_SHOPPING_LIST = 1;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode; child and group clicks
     * test it to tell whether selection mode is active.
     */
    private ActionMode mActionMode;

    private SimpleGroupCursorAdapter mAdapter;

    private ExpandableListView mListView;

    @Inject
    ShoppingListController mShoppingListController;

    /**
     * Column indexes into ShoppingListQuery.PROJECTION, paired by position with TO; setViewValue
     * handles CHECKED, AMOUNT, STORE_IMAGE and DEAL_DESCRIPTION, and returns false for
     * PRODUCT_NAME, leaving that column to the adapter.
     */
    private static final int[] FROM = {
            ShoppingListQuery.PRODUCT_NAME,
            ShoppingListQuery.CHECKED,
            ShoppingListQuery.AMOUNT,
            ShoppingListQuery.STORE_IMAGE,
            ShoppingListQuery.DEAL_DESCRIPTION
    };
    private static final int[] TO = {R.id.product_checkbox, R.id.product_checkbox, R.id.quantity, R.id.store, R.id.deal_description};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen before anything touches mShoppingListController; doing it first in
        // onCreate covers every later callback.
        TorsaliaApplication.get(getContext()).component().inject(this);

        // DEPARTMENT (index 7, the category column) is the grouping column, and the loader sorts
        // by category first, so rows sharing a group value arrive next to each other.
        mAdapter = new SimpleGroupCursorAdapter(getActivity(),
                ShoppingListQuery.DEPARTMENT, //group
                R.layout.list_group_shopping,
                R.layout.list_item_shopping,
                FROM,
                TO);

        mAdapter.setViewBinder(this);
        // Results come back through onLoadFinished, which also uses the mListView created in
        // onCreateView.
        getLoaderManager().initLoader(LOADER_SHOPPING_LIST, null, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopping_list, container, false);
        // The layout must contain an ExpandableListView with id android.R.id.list and an empty
        // view with id android.R.id.empty.
        mListView = (ExpandableListView) view.findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);

        ViewCompat.setNestedScrollingEnabled(mListView, true);
        mListView.setEmptyView(view.findViewById(android.R.id.empty));
        // In modal multiple choice, a long press starts the contextual action mode whose callbacks
        // this fragment implements.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(this);
        mListView.setOnChildClickListener(this);
        mListView.setOnGroupClickListener(this);

        return view;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle bundle) {
        CursorLoader loader = null;
        switch (id) {
            case LOADER_SHOPPING_LIST:
                // Appends distinct=true as a URI query parameter. The selection keeps only rows
                // whose on_list equals 1, sorted case-insensitively by category and then by
                // product name.
                Uri uri = TorsaliaContract.ShoppingList.CONTENT_URI.buildUpon()
                        .appendQueryParameter("distinct", "true")
                        .build();
                loader = new CursorLoader(getActivity(),
                        uri,
                        ShoppingListQuery.PROJECTION,
                        "on_list =?",
                        new String[]{Integer.toString(1)},
                        "category COLLATE NOCASE ASC, " +
                                "product_name COLLATE NOCASE ASC");

                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {
            case LOADER_SHOPPING_LIST:
                mAdapter.setCursor(cursor);
                // Every group is expanded after each load, so a reload also reopens any groups the
                // user had collapsed.
                for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                    mListView.expandGroup(i);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader cursorLoader) {
        switch (cursorLoader.getId()) {
            case LOADER_SHOPPING_LIST:
                // Releases the adapter's cursor, because the loader is about to close the old one.
                mAdapter.setCursor(null);
                break;
        }
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        // Returning true means this method fully bound the view; false lets the adapter bind the
        // column itself.
        boolean handled = false;
        switch (columnIndex) {
            case ShoppingListQuery.CHECKED:
                // Any positive stored value counts as checked; zero or a negative value counts as
                // unchecked.
                boolean checked = cursor.getInt(columnIndex) > 0;
                CheckBox checkBoxView = (CheckBox) view;
                TorsaliaUtils.setCheckedWithoutAnimation(checkBoxView, checked);
                handled = true;
                break;
            case ShoppingListQuery.AMOUNT:
                // The formatted amount gets the measure appended after a space when the measure is
                // non-empty; a null or empty measure shows the bare amount.
                CharSequence amount = TorsaliaUtils.getFraction(cursor.getDouble(columnIndex));
                String measure = cursor.getString(ShoppingListQuery.MEASURE);
                if (!TextUtils.isEmpty(measure)) {
                    amount = amount + " " + measure;
                }
                TextView textView = (TextView) view;

                textView.setText(amount);
                handled = true;
                break;
            case ShoppingListQuery.STORE_IMAGE:
                // A null image hides the view. The else branch must set VISIBLE again because list
                // rows are recycled and may have been hidden while showing an earlier row.
                if (cursor.isNull(columnIndex)) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                    mImageLoader.loadImage(cursor.getString(columnIndex), (ImageView) view, 0, false);
                }
                handled = true;
                break;
            case ShoppingListQuery.DEAL_DESCRIPTION:
                final String dealDescription = cursor.getString(columnIndex);
                final long currentTime = System.currentTimeMillis();
                final long dealExpiration = cursor.getLong(ShoppingListQuery.DEAL_EXPIRATION);
                // Defaults to the expired text. Only an expiration time in milliseconds later than
                // now gets the relative "expires" text, and that span is given with a minimum
                // resolution of one day.
                String expirationString = getString(R.string.expired);
                if (dealExpiration > currentTime) {
                    expirationString = getString(R.string.expires_relative, DateUtils.getRelativeTimeSpanString(dealExpiration, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS).toString());
                }

                ((TextView) view).setText(dealDescription + " " + expirationString);
                // Visibility is reset on every bind for the same recycling reason, and the line is
                // hidden when the row has no deal description.
                view.setVisibility(dealDescription == null ? View.GONE : View.VISIBLE);
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        if (mActionMode != null) {
            // The list tracks selection by flat position, so the group/child pair is packed and
            // converted before its checked state is flipped.
            final int flatPosition = parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition));
            parent.setItemChecked(flatPosition, !parent.isItemChecked(flatPosition));
        } else {
            // Outside selection mode, the tap flips the row's checkbox immediately and sends the
            // new state to the controller, keyed by the row id as a string.
            Checkable checkable = ((Checkable) v.findViewById(R.id.product_checkbox));
            checkable.toggle();
            mShoppingListController.setChecked(String.valueOf(id), checkable.isChecked(), this);
        }

        // Always consumes the click, in both modes.
        return true;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {
        // Recomputes the title on every change, so it always shows the current number of checked
        // children.
        updateTitle(actionMode);
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        getActivity().getMenuInflater().inflate(R.menu.shopping_list_contextual, menu);
        updateTitle(actionMode);
        // From here on, child clicks toggle selection instead of the checkbox.
        mActionMode = actionMode;

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Tints each menu icon that exists with the primary color; SRC_IN keeps the icon's shape
        // but replaces its colors.
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            final Drawable icon = item.getIcon();
            if (icon != null) {
                icon.setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_IN);
            }
        }

        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_delete:
                // Checked positions are flat positions and can include group headers, so only
                // child rows become ids. For example, if a header at flat 0 and its children at 1
                // and 2 are all checked, only the two children's adapter ids are collected.
                SparseBooleanArray checkedItems = mListView.getCheckedItemPositions();
                final List<String> itemIds = new ArrayList<>();

                for (int i = 0; i < checkedItems.size(); i++) {
                    if (checkedItems.valueAt(i)) {
                        int position = checkedItems.keyAt(i);
                        long pos = mListView.getExpandableListPosition(position);
                        if (ExpandableListView.getPackedPositionType(pos) != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                            final int groupPos = ExpandableListView.getPackedPositionGroup(pos);
                            final int childPos = ExpandableListView.getPackedPositionChild(pos);
                            final long item = mAdapter.getChildId(groupPos, childPos);
                            itemIds.add(String.valueOf(item));
                        }
                    }
                }

                // The action mode is closed only after the controller reports completion, and only
                // if it is still open at that point.
                mShoppingListController.removeFromList(itemIds, this, new ShoppingListController.OperationCompleteCallback() {
                    @Override
                    public void onComplete() {
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                    }
                });
                break;
            case R.id.action_select_all:
                // Select all checks every flat position, group headers included; the title count
                // and delete both skip headers, so only children take effect.
                for (int i = 0; i < mListView.getCount(); i++) {
                    mListView.setItemChecked(i, true);
                }
                break;

        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Clearing the field returns child and group clicks to normal behavior.
        mActionMode = null;
    }

    /**
     * Counts checked positions that are children, not headers, using the same filter as delete, so
     * the title reflects what delete would remove.
     */
    private int getCheckedItemCount() {
        int count = 0;

        SparseBooleanArray checkedItems = mListView.getCheckedItemPositions();
        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.valueAt(i)) {
                int position = checkedItems.keyAt(i);
                long pos = mListView.getExpandableListPosition(position);
                if (ExpandableListView.getPackedPositionType(pos) != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    count++;
                }
            }

        }
        return count;
    }

    private void updateTitle(ActionMode actionMode) {
        int count = getCheckedItemCount();
        // The count is passed twice: once to pick the plural form and once as the format argument.
        actionMode.setTitle(getResources().getQuantityString(R.plurals.items_selected, count, count));
    }

    /**
     * The indexes below are positions in PROJECTION and must change along with it; for example,
     * DEPARTMENT is 7, the category column.
     */
    public interface ShoppingListQuery {
        String[] PROJECTION = {
                "_id",
                "product_name",
                "checked",
                "amount",
                "store_image",
                "deal_description",
                "deal_expiration",
                "category",
                "measure"
        };
        int PRODUCT_NAME = 1;
        int CHECKED = 2;
        int AMOUNT = 3;
        int STORE_IMAGE = 4;
        int DEAL_DESCRIPTION = 5;
        int DEAL_EXPIRATION = 6;
        int DEPARTMENT = 7;
        int MEASURE = 8;
    }

    public View getListView() {
        return mListView;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // In selection mode, a click on an expanded group is consumed so the group stays open. A
        // collapsed group can still be expanded, and outside selection mode groups toggle as
        // usual.
        return mActionMode != null && mListView.isGroupExpanded(groupPosition);
    }

    @Override
    public String getScreenId() {
        return null;
    }

    @Override
    public String getScreenName() {
        return "shopping_list";
    }
}
