/*
 * Connects DealDetailFragment's annotated view fields and its shopping-list click handler to an
 * inflated layout, then disconnects them. bind finds each required view by id in the source, casts
 * it to the field's type and stores it on the target. unbind clears the same seven fields. The
 * fragment binds against its list header, so bind must run before any code reads those fields.
 */
package com.torsalia.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.torsalia.R;

public class DealDetailFragment$$ViewBinder<T extends com.torsalia.ui.DealDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView call fails with the quoted description if the id is not in the source,
    // so every id here must exist in the layout passed in.
    view = finder.findRequiredView(source, R.id.deal_name, "field 'mDealName'");
    target.mDealName = finder.castView(view, R.id.deal_name, "field 'mDealName'");
    view = finder.findRequiredView(source, R.id.product_preview, "field 'mPreview'");
    target.mPreview = finder.castView(view, R.id.product_preview, "field 'mPreview'");
    view = finder.findRequiredView(source, R.id.logo, "field 'mStoreLogo'");
    target.mStoreLogo = finder.castView(view, R.id.logo, "field 'mStoreLogo'");
    view = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
    target.mDescription = finder.castView(view, R.id.description, "field 'mDescription'");
    view = finder.findRequiredView(source, R.id.discount, "field 'mDiscount'");
    target.mDiscount = finder.castView(view, R.id.discount, "field 'mDiscount'");
    view = finder.findRequiredView(source, R.id.expiration_date, "field 'mExpirationDate'");
    target.mExpirationDate = finder.castView(view, R.id.expiration_date, "field 'mExpirationDate'");
    view = finder.findRequiredView(source, R.id.suggested_meals, "field 'mSuggestedMeals'");
    target.mSuggestedMeals = finder.castView(view, R.id.suggested_meals, "field 'mSuggestedMeals'");
    view = finder.findRequiredView(source, R.id.add_to_shopping_list, "method 'onAddToShoppingList'");
    // The debouncing listener drops clicks that arrive in quick succession after the first, so a
    // double tap adds the deal once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddToShoppingList();
      }
    });
  }

  /**
   * Nulls every field that bind assigned, so the fragment no longer holds the header's views.
   */
  @Override public void unbind(T target) {
    target.mDealName = null;
    target.mPreview = null;
    target.mStoreLogo = null;
    target.mDescription = null;
    target.mDiscount = null;
    target.mExpirationDate = null;
    target.mSuggestedMeals = null;
  }
}
