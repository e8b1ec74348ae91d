/*
 * Dagger members injector for SyncManager: it holds one Provider per injected field and assigns
 * each field from its provider in injectMembers. SyncManager's constructor reads these fields
 * right after calling the component's inject, so all of them must be set by then. No supertype
 * injector is involved, unlike SyncAdapter's injector.
 */
package com.torsalia.sync;

import com.torsalia.api.TorsaliaApi;
import com.torsalia.common.log.Logger;
import com.torsalia.controller.CafeCoachController;
import com.torsalia.controller.FavoritesController;
import com.torsalia.controller.FiltersController;
import com.torsalia.controller.MealsController;
import com.torsalia.controller.ShoppingListController;
import com.torsalia.controller.StoresController;
import com.torsalia.controller.WellnessController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SyncManager_MembersInjector implements MembersInjector<SyncManager> {
  private final Provider<FavoritesController> mFavoritesControllerProvider;
  private final Provider<ShoppingListController> mShoppingListControllerProvider;
  private final Provider<StoresController> mStoresControllerProvider;
  private final Provider<FiltersController> mFiltersControllerProvider;
  private final Provider<CafeCoachController> mCafeCoachControllerProvider;
  private final Provider<WellnessController> mWellnessControllerProvider;
  private final Provider<MealsController> mMealsControllerProvider;
  private final Provider<TorsaliaApi> mTorsaliaApiProvider;
  private final Provider<Logger> mLoggerProvider;

  public SyncManager_MembersInjector(
      Provider<FavoritesController> mFavoritesControllerProvider,
      Provider<ShoppingListController> mShoppingListControllerProvider,
      Provider<StoresController> mStoresControllerProvider,
      Provider<FiltersController> mFiltersControllerProvider,
      Provider<CafeCoachController> mCafeCoachControllerProvider,
      Provider<WellnessController> mWellnessControllerProvider,
      Provider<MealsController> mMealsControllerProvider,
      Provider<TorsaliaApi> mTorsaliaApiProvider,
      Provider<Logger> mLoggerProvider) {
    // These null checks run only when assertions are enabled; otherwise a null provider is stored
    // and fails later when injectMembers calls get on it.
    assert mFavoritesControllerProvider != null;
    this.mFavoritesControllerProvider = mFavoritesControllerProvider;
    assert mShoppingListControllerProvider != null;
    this.mShoppingListControllerProvider = mShoppingListControllerProvider;
    assert mStoresControllerProvider != null;
    this.mStoresControllerProvider = mStoresControllerProvider;
    assert mFiltersControllerProvider != null;
    this.mFiltersControllerProvider = mFiltersControllerProvider;
    assert mCafeCoachControllerProvider != null;
    this.mCafeCoachControllerProvider = mCafeCoachControllerProvider;
    assert mWellnessControllerProvider != null;
    this.mWellnessControllerProvider = mWellnessControllerProvider;
    assert mMealsControllerProvider != null;
    this.mMealsControllerProvider = mMealsControllerProvider;
    assert mTorsaliaApiProvider != null;
    this.mTorsaliaApiProvider = mTorsaliaApiProvider;
    assert mLoggerProvider != null;
    this.mLoggerProvider = mLoggerProvider;
  }

  @Override
  public void injectMembers(SyncManager instance) {
    // A null instance fails with NullPointerException before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each field is filled by a separate get call, in declaration order. A provider that throws
    // leaves the fields after it unset.
    instance.mFavoritesController = mFavoritesControllerProvider.get();
    instance.mShoppingListController = mShoppingListControllerProvider.get();
    instance.mStoresController = mStoresControllerProvider.get();
    instance.mFiltersController = mFiltersControllerProvider.get();
    // SyncManager adds these controllers to its list without null checks and then calls
    // getObservableUri on each, so every controller provider must return a non-null instance.
    instance.mCafeCoachController = mCafeCoachControllerProvider.get();
    instance.mWellnessController = mWellnessControllerProvider.get();
    instance.mMealsController = mMealsControllerProvider.get();
    instance.mTorsaliaApi = mTorsaliaApiProvider.get();
    instance.mLogger = mLoggerProvider.get();
  }

  /**
   * Static factory that takes the providers in the constructor's order and passes them straight
   * through.
   */
  public static MembersInjector<SyncManager> create(
      Provider<FavoritesController> mFavoritesControllerProvider,
      Provider<ShoppingListController> mShoppingListControllerProvider,
      Provider<StoresController> mStoresControllerProvider,
      Provider<FiltersController> mFiltersControllerProvider,
      Provider<CafeCoachController> mCafeCoachControllerProvider,
      Provider<WellnessController> mWellnessControllerProvider,
      Provider<MealsController> mMealsControllerProvider,
      Provider<TorsaliaApi> mTorsaliaApiProvider,
      Provider<Logger> mLoggerProvider) {
    return new SyncManager_MembersInjector(mFavoritesControllerProvider, mShoppingListControllerProvider, mStoresControllerProvider, mFiltersControllerProvider, mCafeCoachControllerProvider, mWellnessControllerProvider, mMealsControllerProvider, mTorsaliaApiProvider, mLoggerProvider);
  }
}
