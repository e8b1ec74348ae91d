/*
 * Fills DealDetailFragment's injected controller fields from Dagger providers. injectMembers first
 * runs the ScreenFragment injector so inherited fields are set, then assigns the shopping-list and
 * favorites controllers from their providers. The static create method is the factory that
 * supplies these three collaborators.
 */
package com.torsalia.ui;

import com.torsalia.controller.FavoritesController;
import com.torsalia.controller.ShoppingListController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DealDetailFragment_MembersInjector implements MembersInjector<DealDetailFragment> {
  private final MembersInjector<ScreenFragment> supertypeInjector;
  private final Provider<ShoppingListController> mShoppingListControllerProvider;
  private final Provider<FavoritesController> mFavoritesControllerProvider;

  public DealDetailFragment_MembersInjector(
      MembersInjector<ScreenFragment> supertypeInjector,
      Provider<ShoppingListController> mShoppingListControllerProvider,
      Provider<FavoritesController> mFavoritesControllerProvider) {  
    // These asserts run only when the JVM has assertions enabled; otherwise null arguments are
    // stored unchecked.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mShoppingListControllerProvider != null;
    this.mShoppingListControllerProvider = mShoppingListControllerProvider;
    assert mFavoritesControllerProvider != null;
    this.mFavoritesControllerProvider = mFavoritesControllerProvider;
  }

  @Override
  public void injectMembers(DealDetailFragment instance) {
    // A null fragment fails with a NullPointerException before any injector or provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype injector runs before the fragment's own fields are assigned.
    supertypeInjector.injectMembers(instance);
    instance.mShoppingListController = mShoppingListControllerProvider.get();
    instance.mFavoritesController = mFavoritesControllerProvider.get();
  }

  public static MembersInjector<DealDetailFragment> create(
      MembersInjector<ScreenFragment> supertypeInjector,
      Provider<ShoppingListController> mShoppingListControllerProvider,
      Provider<FavoritesController> mFavoritesControllerProvider) {  
      return new DealDetailFragment_MembersInjector(supertypeInjector, mShoppingListControllerProvider, mFavoritesControllerProvider);
  }
}
