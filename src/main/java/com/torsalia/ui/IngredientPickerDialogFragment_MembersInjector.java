/*
 * Fills IngredientPickerDialogFragment's two injected fields. injectMembers first runs the
 * DialogFragment superclass injector, then sets mShoppingListController and mLogger from their
 * providers, calling each provider once on every injection. create is a static factory that passes
 * its three arguments straight to the constructor, which only stores them.
 */
package com.torsalia.ui;

import com.torsalia.common.log.Logger;
import com.torsalia.controller.ShoppingListController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IngredientPickerDialogFragment_MembersInjector
    implements MembersInjector<IngredientPickerDialogFragment> {
  private final MembersInjector<android.support.v4.app.DialogFragment> supertypeInjector;
  private final Provider<ShoppingListController> mShoppingListControllerProvider;
  private final Provider<Logger> mLoggerProvider;

  public IngredientPickerDialogFragment_MembersInjector(
      MembersInjector<android.support.v4.app.DialogFragment> supertypeInjector,
      Provider<ShoppingListController> mShoppingListControllerProvider,
      Provider<Logger> mLoggerProvider) {
    // These checks run only when Java assertions are enabled; otherwise null providers are stored
    // without complaint.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mShoppingListControllerProvider != null;
    this.mShoppingListControllerProvider = mShoppingListControllerProvider;
    assert mLoggerProvider != null;
    this.mLoggerProvider = mLoggerProvider;
  }

  @Override
  public void injectMembers(IngredientPickerDialogFragment instance) {
    // A null target is refused with an explicit NullPointerException before anything is injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are filled first, then this class's two fields in declaration order.
    supertypeInjector.injectMembers(instance);
    instance.mShoppingListController = mShoppingListControllerProvider.get();
    instance.mLogger = mLoggerProvider.get();
  }

  public static MembersInjector<IngredientPickerDialogFragment> create(
      MembersInjector<android.support.v4.app.DialogFragment> supertypeInjector,
      Provider<ShoppingListController> mShoppingListControllerProvider,
      Provider<Logger> mLoggerProvider) {
    return new IngredientPickerDialogFragment_MembersInjector(supertypeInjector, mShoppingListControllerProvider, mLoggerProvider);
  }
}
