/*
 * Implements Dagger's MembersInjector for MealsFragment. It first runs the ScreenFragment injector
 * on the instance, then sets mFavoritesController from its provider. create builds an instance
 * from the two collaborators, and injectMembers rejects a null target with a NullPointerException.
 */
package com.torsalia.ui;

import com.torsalia.controller.FavoritesController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MealsFragment_MembersInjector implements MembersInjector<MealsFragment> {
  private final MembersInjector<ScreenFragment> supertypeInjector;
  private final Provider<FavoritesController> mFavoritesControllerProvider;

  public MealsFragment_MembersInjector(
      MembersInjector<ScreenFragment> supertypeInjector,
      Provider<FavoritesController> mFavoritesControllerProvider) {  
    // These asserts check for null only when assertions are enabled, so otherwise null
    // collaborators are stored unchecked.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mFavoritesControllerProvider != null;
    this.mFavoritesControllerProvider = mFavoritesControllerProvider;
  }

  @Override
  public void injectMembers(MealsFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The superclass fields are filled before this class's own field.
    supertypeInjector.injectMembers(instance);
    // Asks the provider on every injection, so each instance gets whatever the provider returns.
    instance.mFavoritesController = mFavoritesControllerProvider.get();
  }

  public static MembersInjector<MealsFragment> create(
      MembersInjector<ScreenFragment> supertypeInjector,
      Provider<FavoritesController> mFavoritesControllerProvider) {  
      return new MealsFragment_MembersInjector(supertypeInjector, mFavoritesControllerProvider);
  }
}
