/*
 * Fills in a ShoppingListActivity's dependencies as a Dagger MembersInjector. injectMembers first
 * runs the injector for the ScreenActivity supertype, then sets mShoppingListController from a
 * Provider. The constructor and the static create factory only store these two collaborators; the
 * asserts reject nulls only when Java assertions are enabled.
 */
package com.torsalia.ui;

import com.torsalia.controller.ShoppingListController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShoppingListActivity_MembersInjector implements MembersInjector<ShoppingListActivity> {
  private final MembersInjector<ScreenActivity> supertypeInjector;
  private final Provider<ShoppingListController> mShoppingListControllerProvider;

  public ShoppingListActivity_MembersInjector(
      MembersInjector<ScreenActivity> supertypeInjector,
      Provider<ShoppingListController> mShoppingListControllerProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mShoppingListControllerProvider != null;
    this.mShoppingListControllerProvider = mShoppingListControllerProvider;
  }

  @Override
  public void injectMembers(ShoppingListActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members are filled before the subclass field, so ScreenActivity's injected state
    // is in place when the controller is assigned.
    supertypeInjector.injectMembers(instance);
    // Calls get() once per injection.
    instance.mShoppingListController = mShoppingListControllerProvider.get();
  }

  public static MembersInjector<ShoppingListActivity> create(
      MembersInjector<ScreenActivity> supertypeInjector,
      Provider<ShoppingListController> mShoppingListControllerProvider) {
    return new ShoppingListActivity_MembersInjector(supertypeInjector, mShoppingListControllerProvider);
  }
}
