/*
 * Fills the injected fields of a MealDetailFragment. injectMembers first hands the instance to the
 * ScreenFragment injector for inherited members, then sets the favorites and meals controllers
 * from their providers. The constructor checks its arguments only with assert, so those checks run
 * only when assertions are enabled. create is a static factory that forwards to the constructor.
 */
package com.torsalia.ui;

import com.torsalia.controller.FavoritesController;
import com.torsalia.controller.MealsController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MealDetailFragment_MembersInjector implements MembersInjector<MealDetailFragment> {
  private final MembersInjector<ScreenFragment> supertypeInjector;
  private final Provider<FavoritesController> mFavoritesControllerProvider;

  private final Provider<MealsController> mMealControllerProvider;

  public MealDetailFragment_MembersInjector(MembersInjector<ScreenFragment> supertypeInjector,
      Provider<FavoritesController> mFavoritesControllerProvider,
      Provider<MealsController> mMealControllerProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mFavoritesControllerProvider != null;
    this.mFavoritesControllerProvider = mFavoritesControllerProvider;
    assert mMealControllerProvider != null;
    this.mMealControllerProvider = mMealControllerProvider;
  }

  @Override
  public void injectMembers(MealDetailFragment instance) {
    // A null instance is rejected before any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Inherited members are injected before this class's own fields.
    supertypeInjector.injectMembers(instance);
    // get is called on each injection, so the provider's scope decides whether fragments share one
    // controller.
    instance.mFavoritesController = mFavoritesControllerProvider.get();
    instance.mMealController = mMealControllerProvider.get();
  }

  public static MembersInjector<MealDetailFragment> create(
      MembersInjector<ScreenFragment> supertypeInjector,
      Provider<FavoritesController> mFavoritesControllerProvider,
      Provider<MealsController> mMealControllerProvider) {  
      return new MealDetailFragment_MembersInjector(supertypeInjector, mFavoritesControllerProvider, mMealControllerProvider);
  }
}
