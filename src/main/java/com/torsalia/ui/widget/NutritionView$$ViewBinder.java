/*
 * Butter Knife binder for NutritionView: bind looks up each of the nine nutrition views by id in
 * the source and stores it, cast to the field's type, in the matching field of the target. unbind
 * clears the same nine fields. The quoted field names appear in the error raised when a view is
 * missing or has the wrong type.
 */
package com.torsalia.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.torsalia.R;

public class NutritionView$$ViewBinder<T extends NutritionView> implements ButterKnife.ViewBinder<T> {
  /**
   * Every view is required: a missing id stops binding with an exception, and the later fields
   * stay unset. The layout must therefore contain all nine ids.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.nutrition_protein, "field 'mProtein'");
    target.mProtein = finder.castView(view, R.id.nutrition_protein, "field 'mProtein'");
    view = finder.findRequiredView(source, R.id.nutrition_fiber, "field 'mFiber'");
    target.mFiber = finder.castView(view, R.id.nutrition_fiber, "field 'mFiber'");
    view = finder.findRequiredView(source, R.id.nutrition_carbs, "field 'mCarbs'");
    target.mCarbs = finder.castView(view, R.id.nutrition_carbs, "field 'mCarbs'");
    view = finder.findRequiredView(source, R.id.nutrition_calcium, "field 'mCalcium'");
    target.mCalcium = finder.castView(view, R.id.nutrition_calcium, "field 'mCalcium'");
    view = finder.findRequiredView(source, R.id.nutrition_vitamin_c, "field 'mVitaminC'");
    target.mVitaminC = finder.castView(view, R.id.nutrition_vitamin_c, "field 'mVitaminC'");
    view = finder.findRequiredView(source, R.id.nutrition_vitamin_a, "field 'mVitaminA'");
    target.mVitaminA = finder.castView(view, R.id.nutrition_vitamin_a, "field 'mVitaminA'");
    view = finder.findRequiredView(source, R.id.nutrition_saturated_fat, "field 'mSaturatedFat'");
    target.mSaturatedFat = finder.castView(view, R.id.nutrition_saturated_fat, "field 'mSaturatedFat'");
    view = finder.findRequiredView(source, R.id.nutrition_sugar, "field 'mSugar'");
    target.mSugar = finder.castView(view, R.id.nutrition_sugar, "field 'mSugar'");
    view = finder.findRequiredView(source, R.id.nutrition_sodium, "field 'mSodium'");
    target.mSodium = finder.castView(view, R.id.nutrition_sodium, "field 'mSodium'");
  }

  /**
   * Setting the fields to null drops the target's hold on its views. The views must be bound again
   * before the NutritionView setters are used.
   */
  @Override public void unbind(T target) {
    target.mProtein = null;
    target.mFiber = null;
    target.mCarbs = null;
    target.mCalcium = null;
    target.mVitaminC = null;
    target.mVitaminA = null;
    target.mSaturatedFat = null;
    target.mSugar = null;
    target.mSodium = null;
  }
}
