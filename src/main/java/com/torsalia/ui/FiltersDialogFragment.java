/*
 * Shows a dialog of allergen checkboxes and diet options, pre-checked from the Diet read out of
 * shared preferences. When the user presses the apply button, it builds a new Diet from the
 * checked views and passes it to FiltersController.updateFilters. The host activity hears of the
 * change through Callback.onFiltersChanged only once the controller reports completion. That
 * activity must implement Callback, and it also serves as the Screen for the screen-view and click
 * events logged through Logger. FILTER_MAP and DIET_MAP link preference keys to view ids, and both
 * are used to fill the dialog and to read it back.
 */
package com.torsalia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torsalia.R;
import com.torsalia.TorsaliaApplication;
import com.torsalia.common.log.Logger;
import com.torsalia.common.log.LoggerConstants;
import com.torsalia.common.log.Screen;
import com.torsalia.common.util.ViewHolder;
import com.torsalia.controller.FiltersController;
import com.torsalia.controller.SyncController;
import com.torsalia.model.Diet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.inject.Inject;

public class FiltersDialogFragment extends DialogFragment implements LoggerConstants {

    public interface Callback extends Screen {

        public void onFiltersChanged();
    }

    /**
     * Maps allergen keys to checkbox ids. onCreateDialog checks the boxes of saved allergens, and
     * onPositive collects the keys of checked boxes, so each entry here is used in both
     * directions.
     */
    private static final Map<String, Integer> FILTER_MAP = new HashMap<String, Integer>() {

        {
            put("dairy", R.id.filter_dairy);
            put("egg", R.id.filter_eggs);
            put("fish", R.id.filter_fish);
            put("gluten", R.id.filter_gluten);
            put("peanut", R.id.filter_peanuts);
            put("pork", R.id.filter_pork);
            put("red_meat", R.id.filter_red_meat);
            put("shellfish", R.id.filter_shellfish);
            put("soy", R.id.filter_soy);
            put("treenut", R.id.filter_tree_nuts);
            put("poultry", R.id.filter_poultry);
        }
    };

    /**
     * Maps diet keys to option ids. A saved diet of null checks filter_everything instead, and a
     * saved key missing from this map checks no option.
     */
    private static final Map<String, Integer> DIET_MAP = new HashMap<String, Integer>() {

        {
            put("vegan", R.id.filter_vegan);
            put("vegetarian", R.id.filter_vegetarian);
            put("paleo", R.id.filter_paleo);
            put("pescetarian", R.id.filter_pescatarian);
        }
    };

    private Callback mCallback;

    @Inject
    FiltersController mFiltersController;

    @Inject
    Logger mLogger;

    /**
     * A public no-argument constructor lets the framework re-create the fragment; newInstance
     * calls it too.
     */
    public FiltersDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Injection in onCreate runs before onStart and onCreateDialog use mLogger and
        // mFiltersController.
        TorsaliaApplication.get(getActivity()).component().inject(this);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        try {
            // The cast fails when the activity does not implement Callback; it is rethrown with a
            // message naming both the activity and the interface.
            mCallback = (Callback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " +
                    Callback.class.getSimpleName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every start logs a pop_up screen view, with the host activity as the screen.
        mLogger.createScreenViewEvent(mCallback)
                .targetType("pop_up")
                .targetId("dietary_preferences")
                .submit();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Inflated without a parent, because the dialog hosts it as its custom view.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_filters, null);

        Diet diet = Diet.fromSharedPreferences(getActivity());

        // Allergens with no entry in FILTER_MAP are skipped, and so are ids that find no view.
        for (String allergen : diet.allergens) {
            if (FILTER_MAP.containsKey(allergen)) {
                final View filterView = ViewHolder.get(view, FILTER_MAP.get(allergen));
                if (filterView != null) {
                    ((Checkable) filterView).setChecked(true);
                }
            }
        }
        // Example: a null diet checks filter_everything, "vegan" checks filter_vegan, and a key
        // outside DIET_MAP checks nothing.
        if (diet.diet == null || DIET_MAP.containsKey(diet.diet)) {
            final View filterView = ViewHolder.get(view, diet.diet != null ? DIET_MAP.get(diet.diet) : R.id.filter_everything);
            if (filterView != null) {
                ((Checkable) filterView).setChecked(true);
            }
        }

        return new MaterialDialog.Builder(getActivity())
                .customView(view, false)
                .backgroundColor(Color.WHITE)
                .positiveText(R.string.apply_filters)
                .negativeText(R.string.cancel)
                .negativeColor(getResources().getColor(R.color.header_text))
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog materialDialog) {

                        // Built fresh rather than copied from the saved Diet, so only what is
                        // checked now is kept.
                        Diet diet = new Diet();

                        diet.allergens = new HashSet<>();

                        for (Map.Entry<String, Integer> entry : FILTER_MAP.entrySet()) {
                            View view = materialDialog.getCustomView();
                            Checkable filter = (Checkable) ViewHolder.get(view, entry.getValue());
                            if (filter.isChecked()) {
                                diet.allergens.add(entry.getKey());
                            }
                        }

                        // HashMap order is unspecified, so if several diet options are checked,
                        // the key kept is the last checked one in that order. With none checked,
                        // diet.diet is not assigned here.
                        for (Map.Entry<String, Integer> entry : DIET_MAP.entrySet()) {
                            View view = materialDialog.getCustomView();
                            Checkable filter = (Checkable) ViewHolder.get(view, entry.getValue());
                            if (filter.isChecked()) {
                                diet.diet = entry.getKey();
                            }
                        }

                        // onFiltersChanged waits for the controller's completion callback, while
                        // the click below is logged at once.
                        mFiltersController.updateFilters(diet, new SyncController.Callback() {
                            @Override
                            public void onComplete() {
                                mCallback.onFiltersChanged();
                            }
                        });

                        mLogger.createMotionEvent(mCallback)
                                .actionType("click")
                                .targetType("button")
                                .targetId("save_dietary_preferences")
                                .submit();
                    }

                })
                .build();
    }

    public static final FiltersDialogFragment newInstance() {

        return new FiltersDialogFragment();
    }
}
