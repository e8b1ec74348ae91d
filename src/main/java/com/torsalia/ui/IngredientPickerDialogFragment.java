/*
 * Shows a dialog listing one meal's ingredients, where the meal id comes from the arguments set by
 * newInstance. The user checks some rows, or all of them through the neutral button, and OK turns
 * each checked row into a ShoppingItem for ShoppingListController.addToList, then logs the click.
 * onCreateDialog runs the query itself and keeps the cursor in mCursor, which both the list
 * adapter and onPositive read. The cursor is closed in onPositive and again in onDestroy when it
 * is not null. Because autoDismiss is off, each button handler decides whether to dismiss. OK
 * stays disabled until at least one row is checked.
 */
package com.torsalia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torsalia.R;
import com.torsalia.TorsaliaApplication;
import com.torsalia.common.log.Logger;
import com.torsalia.common.log.LoggerConstants;
import com.torsalia.common.log.Screen;
import com.torsalia.common.util.TorsaliaUtils;
import com.torsalia.controller.ShoppingListController;
import com.torsalia.model.ShoppingItem;
import com.torsalia.provider.TorsaliaContract;
import com.torsalia.ui.widget.TorsaliaCursorAdapter;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class IngredientPickerDialogFragment extends DialogFragment implements LoggerConstants {

    private static final String ARGUMENT_MEAL_ID = "meal_id";

    public interface IngredientsQuery {
        String[] PROJECTION = {
                "_id",
                "ingredient_id",
                "recipe_id",
                "name",
                "amount",
                "measure",
        };

        /**
         * The constants match positions in PROJECTION, where _id is 0 and has no constant.
         */
        int INGREDIENT_ID = 1;
        int RECIPE_ID = 2;
        int NAME = 3;
        int AMOUNT = 4;
        int MEASURE = 5;
    }

    private String mMealId;

    private Cursor mCursor;

    @Inject
    ShoppingListController mShoppingListController;

    @Inject
    Logger mLogger;

    private Screen mSourceScreen;

    public IngredientPickerDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails unless arguments were set, so instances must come from newInstance.
        mMealId = getArguments().getString(ARGUMENT_MEAL_ID);

        TorsaliaApplication.get(getActivity()).component().inject(this);
    }

    @Override
    public void onDestroy() {

        if (mCursor != null) {
            mCursor.close();
        }

        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // A parent fragment, when present, takes precedence over the activity as the Screen used
        // for logging and for addToList.
        if (getParentFragment() != null) {
            onAttachParent(getParentFragment());
        } else {
            onAttachParent(activity);
        }
    }

    private void onAttachParent(Object parent) {

        try {
            // The cast fails when the parent does not implement Screen; it is rethrown with a
            // message naming both the parent and the interface.
            mSourceScreen = (Screen) parent;
        } catch (ClassCastException e) {
            throw new ClassCastException(parent.toString() + " must implement " +
                    Screen.class.getSimpleName());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // ContentResolver.query runs right here on the calling thread. With a null sort order,
        // rows come back in the provider's default order.
        mCursor = getActivity().getContentResolver()
                .query(TorsaliaContract.Meals.buildIngredientsDirUri(mMealId),
                        IngredientsQuery.PROJECTION,
                        null,
                        null,
                        null);

        // NAME goes to the checkbox and AMOUNT to the quantity view; the view binder below
        // replaces the quantity text.
        TorsaliaCursorAdapter adapter = new TorsaliaCursorAdapter(getActivity(),
                R.layout.list_item_ingredient_picker,
                mCursor,
                new int[]{IngredientsQuery.NAME, IngredientsQuery.AMOUNT},
                new int[]{R.id.product_checkbox, R.id.quantity});
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

                boolean handled = true;

                if (view.getId() == R.id.quantity) {

                    // Example: with measure "cup", the quantity text becomes getFraction's text
                    // for the amount followed by " cup"; a null or empty measure leaves the amount
                    // text alone.
                    CharSequence quantity = TorsaliaUtils.getFraction(cursor.getString(IngredientsQuery.AMOUNT));
                    CharSequence measure = cursor.getString(IngredientsQuery.MEASURE);

                    if (!TextUtils.isEmpty(measure)) {
                        quantity = quantity + " " + measure;
                    }

                    ((TextView) view).setText(quantity);

                } else {
                    // Every view other than quantity, the checkbox included, is left to the
                    // adapter's own binding.
                    handled = false;
                }

                return handled;
            }
        });

        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.title_add_to_list)
                .adapter(adapter, null)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .neutralText(R.string.add_all)
                .negativeColor(Color.BLACK)
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {

                        // This array can also hold positions that were checked and then unchecked,
                        // stored with the value false.
                        SparseBooleanArray checkedItems = dialog.getListView()
                                .getCheckedItemPositions();
                        List<ShoppingItem> items = new ArrayList<>();

                        for (int i = 0; i < checkedItems.size(); i++) {
                            int key = checkedItems.keyAt(i);
                            // Example: check rows 0 and 2, then uncheck row 0; the array holds {0:
                            // false, 2: true}, so only row 2 becomes an item.
                            if (mCursor.moveToPosition(key) && checkedItems.get(key)) {
                                ShoppingItem item = new ShoppingItem();
                                item.ingredientId = mCursor.getString(IngredientsQuery.INGREDIENT_ID);
                                item.mealId = mMealId;
                                item.name = mCursor.getString(IngredientsQuery.NAME);
                                // The amount is read as a number here, though the list showed it
                                // as text.
                                item.amount = mCursor.getDouble(IngredientsQuery.AMOUNT);
                                item.measure = mCursor.getString(IngredientsQuery.MEASURE);

                                items.add(item);
                            }
                        }

                        mCursor.close();

                        mShoppingListController.addToList(items, mSourceScreen);


                        mLogger.createMotionEvent(mSourceScreen)
                                .actionType("click")
                                .targetType("button")
                                .targetId("add_items_to_list")
                                .submit();

                        // Dismissed explicitly because autoDismiss is off.
                        dismiss();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        ListView listView = dialog.getListView();

                        for (int i = 0; i < listView.getCount(); i++) {
                            // Checks every row but does not close the dialog; the user still
                            // presses OK to add the items.
                            listView.setItemChecked(i, true);
                        }
                        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(true);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                        dismiss();
                    }
                })
                .build();

        // OK starts disabled because no row is checked yet.
        dialog.getActionButton(DialogAction.POSITIVE).setEnabled(false);

        // Multiple choice mode makes the list record which rows are checked, and onPositive reads
        // those positions.
        dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Re-evaluated on each tap, so unchecking the last checked row disables OK again.
                dialog.getActionButton(DialogAction.POSITIVE).setEnabled(dialog.getListView()
                        .getCheckedItemCount() > 0);
            }
        });

        int padding = getResources().getDimensionPixelSize(R.dimen.md_dialog_frame_margin);
        // Only horizontal padding is added; the top and bottom stay at 0.
        dialog.getListView().setPadding(padding, 0, padding, 0);

        return dialog;
    }

    public static IngredientPickerDialogFragment newInstance(String mealId) {

        IngredientPickerDialogFragment dialogFragment = new IngredientPickerDialogFragment();

        Bundle args = new Bundle();
        // The meal id travels in the arguments, which onCreate reads back.
        args.putString(ARGUMENT_MEAL_ID, mealId);

        dialogFragment.setArguments(args);

        return dialogFragment;
    }
}
