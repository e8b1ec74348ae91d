/*
 * Fills in a ShoppingListFragment's dependencies as a Dagger MembersInjector. injectMembers first
 * runs the injector for the ScreenFragment supertype, then sets mShoppingListController from a
 * Provider. The constructor and the static create factory only store these two collaborators; the
 * asserts reject nulls only when Java assertions are enabled.
 */
package com.torsalia.ui;

import com.torsalia.controller.ShoppingListController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShoppingListFragment_MembersInjector implements MembersInjector<ShoppingListFragment> {
  private final MembersInjector<ScreenFragment> supertypeInjector;
  private final Provider<ShoppingListController> mShoppingListControllerProvider;

  public ShoppingListFragment_MembersInjector(
      MembersInjector<ScreenFragment> supertypeInjector,
      Provider<ShoppingListController> mShoppingListControllerProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mShoppingListControllerProvider != null;
    this.mShoppingListControllerProvider = mShoppingListControllerProvider;
  }

  @Override
  public void injectMembers(ShoppingListFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members are filled before the subclass field, so ScreenFragment's injected state
    // is in place when the controller is assigned.
    supertypeInjector.injectMembers(instance);
    // Calls get() once per injection; onCreate in the fragment triggers this before the loader
    // starts.
    instance.mShoppingListController = mShoppingListControllerProvider.get();
  }

  public static MembersInjector<ShoppingListFragment> create(
      MembersInjector<ScreenFragment> supertypeInjector,
      Provider<ShoppingListController> mShoppingListControllerProvider) {
    return new ShoppingListFragment_MembersInjector(supertypeInjector, mShoppingListControllerProvider);
  }
}
