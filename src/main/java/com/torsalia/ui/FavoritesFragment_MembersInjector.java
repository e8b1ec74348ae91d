/*
 * Fills FavoritesFragment's injected field: injectMembers first runs the injector for the
 * ScreenFragment superclass, then stores a controller taken from the FavoritesController provider,
 * asking that provider again on every call.
 */
package com.torsalia.ui;

import com.torsalia.controller.FavoritesController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FavoritesFragment_MembersInjector
    implements MembersInjector<FavoritesFragment> {
  private final MembersInjector<com.torsalia.ui.ScreenFragment> supertypeInjector;
  private final Provider<FavoritesController> mFavoritesControllerProvider;

  public FavoritesFragment_MembersInjector(
      MembersInjector<com.torsalia.ui.ScreenFragment> supertypeInjector,
      Provider<FavoritesController> mFavoritesControllerProvider) {
    // These checks run only when Java assertions are enabled; otherwise null arguments are stored
    // without complaint.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mFavoritesControllerProvider != null;
    this.mFavoritesControllerProvider = mFavoritesControllerProvider;
  }

  @Override
  public void injectMembers(FavoritesFragment instance) {
    // A null target is refused with an explicit NullPointerException before anything is injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are filled before this class's own field.
    supertypeInjector.injectMembers(instance);
    instance.mFavoritesController = mFavoritesControllerProvider.get();
  }

  public static MembersInjector<FavoritesFragment> create(
      MembersInjector<com.torsalia.ui.ScreenFragment> supertypeInjector,
      Provider<FavoritesController> mFavoritesControllerProvider) {
    return new FavoritesFragment_MembersInjector(supertypeInjector, mFavoritesControllerProvider);
  }
}
