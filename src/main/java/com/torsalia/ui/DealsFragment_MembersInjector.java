/*
 * Fills the injected shopping list controller of DealsFragment. injectMembers rejects null, runs
 * the ScreenFragment injector first, then sets the field from its provider. The constructor stores
 * both dependencies after asserting they are non-null, a check that runs only when assertions are
 * enabled, and create is a static factory for it.
 */
package com.torsalia.ui;

import com.torsalia.controller.ShoppingListController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DealsFragment_MembersInjector implements MembersInjector<DealsFragment> {
  private final MembersInjector<ScreenFragment> supertypeInjector;
  private final Provider<ShoppingListController> mShoppingListControllerProvider;

  public DealsFragment_MembersInjector(
      MembersInjector<ScreenFragment> supertypeInjector,
      Provider<ShoppingListController> mShoppingListControllerProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mShoppingListControllerProvider != null;
    this.mShoppingListControllerProvider = mShoppingListControllerProvider;
  }

  @Override
  public void injectMembers(DealsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base fragment's fields are set before this fragment's own field.
    supertypeInjector.injectMembers(instance);
    instance.mShoppingListController = mShoppingListControllerProvider.get();
  }

  public static MembersInjector<DealsFragment> create(
      MembersInjector<ScreenFragment> supertypeInjector,
      Provider<ShoppingListController> mShoppingListControllerProvider) {
    return new DealsFragment_MembersInjector(
        supertypeInjector, mShoppingListControllerProvider);
  }
}
