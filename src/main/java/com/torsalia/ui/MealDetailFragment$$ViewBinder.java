/*
 * Wires the views of a MealDetailFragment's inflated layout into its fields and click handlers,
 * and later clears those fields. bind looks up each id in source through the ButterKnife finder,
 * casts the view to the field's type and assigns it. For the favorites, shopping list, calendar
 * and share views it also attaches debouncing click listeners that forward to the fragment's
 * handler methods. unbind nulls every field that bind set, so after unbind the fragment must not
 * read its views.
 */
package com.torsalia.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.torsalia.R;
import com.torsalia.ui.widget.AdapterLinearLayout;
import com.torsalia.ui.widget.NutritionView;

public class MealDetailFragment$$ViewBinder<T extends MealDetailFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when source has no view with this id; the description string
        // names the field, so the failure points at the binding that broke.
        view = finder.findRequiredView(source, android.R.id.list, "field 'mListView'");
        // castView casts the found view to the target field's type and reports a type mismatch
        // using the same description.
        target.mListView = finder.castView(view, android.R.id.list, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.nutrition, "field 'mNutritionView'");
        target.mNutritionView = finder.castView(view, R.id.nutrition, "field 'mNutritionView'");
        view = finder.findRequiredView(source, R.id.meal_name, "field 'mName'");
        target.mName = finder.castView(view, R.id.meal_name, "field 'mName'");
        view = finder.findRequiredView(source, R.id.serves, "field 'mServes'");
        target.mServes = finder.castView(view, R.id.serves, "field 'mServes'");
        view = finder.findRequiredView(source, R.id.total_time, "field 'mTotalTime'");
        target.mTotalTime = finder.castView(view, R.id.total_time, "field 'mTotalTime'");
        view = finder.findRequiredView(source, R.id.active_time, "field 'mActiveTime'");
        target.mActiveTime = finder.castView(view, R.id.active_time, "field 'mActiveTime'");
        view = finder.findRequiredView(source, R.id.calories, "field 'mCalories'");
        target.mCalories = finder.castView(view, R.id.calories, "field 'mCalories'");
        view = finder.findRequiredView(source, R.id.backdrop, "field 'mPreview'");
        target.mPreview = finder.castView(view, R.id.backdrop, "field 'mPreview'");
        // The description names both a field and a method because this one view backs the
        // mAddToFavorites field and the onAddToFavorites handler.
        view = finder.findRequiredView(source, R.id.add_to_favorites, "field 'mAddToFavorites' and method 'onAddToFavorites'");
        // The field is declared as a plain View, so it is assigned without castView; mProgressBar
        // below works the same way.
        target.mAddToFavorites = view;
        // DebouncingOnClickListener suppresses repeated clicks in quick succession, so fast double
        // taps do not toggle the favorite twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed on so the handler can flip and read its activated
                // state.
                target.onAddToFavorites(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.num_favorites, "field 'mNumFavorites'");
        target.mNumFavorites = finder.castView(view, R.id.num_favorites, "field 'mNumFavorites'");
        view = finder.findRequiredView(source, R.id.meal_source, "field 'mSource'");
        target.mSource = finder.castView(view, R.id.meal_source, "field 'mSource'");
        view = finder.findRequiredView(source, R.id.source_logo, "field 'mSourceLogo'");
        target.mSourceLogo = finder.castView(view, R.id.source_logo, "field 'mSourceLogo'");
        view = finder.findRequiredView(source, R.id.copyright, "field 'mCopyright'");
        target.mCopyright = finder.castView(view, R.id.copyright, "field 'mCopyright'");
        view = finder.findRequiredView(source, R.id.actions_menu, "field 'mActionsMenu'");
        target.mActionsMenu = finder.castView(view, R.id.actions_menu, "field 'mActionsMenu'");
        view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
        target.mProgressBar = view;
        // This view is bound only for its click method and has no field, so unbind has nothing to
        // clear for it.
        view = finder.findRequiredView(source, R.id.add_to_shopping_list, "method 'onAddToShoppingList'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The handler takes no arguments, so the clicked view p0 is dropped.
                target.onAddToShoppingList();
            }
        });
        view = finder.findRequiredView(source, R.id.add_to_calendar, "method 'onAddToCalendar'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddToCalendar();
            }
        });
        view = finder.findRequiredView(source, R.id.action_share, "method 'onShare'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onShare();
            }
        });
    }

    /**
     * Clears exactly the fifteen fields bind assigned; views bound only for click methods are not
     * touched here.
     */
    @Override
    public void unbind(T target) {
        target.mListView = null;
        target.mNutritionView = null;
        target.mName = null;
        target.mServes = null;
        target.mTotalTime = null;
        target.mActiveTime = null;
        target.mCalories = null;
        target.mPreview = null;
        target.mAddToFavorites = null;
        target.mNumFavorites = null;
        target.mSource = null;
        target.mSourceLogo = null;
        target.mCopyright = null;
        target.mActionsMenu = null;
        target.mProgressBar = null;
    }
}
