/*
 * Supplies TorsaliaService with its five injected dependencies, each taken from its own Provider.
 * The static create method builds the injector from a supertype injector plus one provider per
 * field, and injectMembers runs the supertype injector before assigning the fields. A
 * TorsaliaService whose onCreate injects through its component gets its controllers and sync
 * manager this way before any intent is handled.
 */
package com.torsalia.service;

import com.torsalia.controller.CafeCoachController;
import com.torsalia.controller.DealsController;
import com.torsalia.controller.MealsController;
import com.torsalia.controller.WellnessController;
import com.torsalia.sync.SyncManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the injected fields of TorsaliaService from providers, after first injecting the fields
 * declared by CancelableIntentService.
 */
public final class TorsaliaService_MembersInjector implements MembersInjector<TorsaliaService> {
  /**
   * Handles the fields owned by the parent class so this injector only needs to know its own five.
   */
  private final MembersInjector<CancelableIntentService> supertypeInjector;
  private final Provider<DealsController> mDealsControllerProvider;
  private final Provider<MealsController> mMealsControllerProvider;
  private final Provider<CafeCoachController> mCafeCoachControllerProvider;
  private final Provider<WellnessController> mWellnessControllerProvider;
  private final Provider<SyncManager> mSyncManagerProvider;

  public TorsaliaService_MembersInjector(
      MembersInjector<CancelableIntentService> supertypeInjector,
      Provider<DealsController> mDealsControllerProvider,
      Provider<MealsController> mMealsControllerProvider,
      Provider<CafeCoachController> mCafeCoachControllerProvider,
      Provider<WellnessController> mWellnessControllerProvider,
      Provider<SyncManager> mSyncManagerProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // fails later with a NullPointerException when injectMembers calls get.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mDealsControllerProvider != null;
    this.mDealsControllerProvider = mDealsControllerProvider;
    assert mMealsControllerProvider != null;
    this.mMealsControllerProvider = mMealsControllerProvider;
    assert mCafeCoachControllerProvider != null;
    this.mCafeCoachControllerProvider = mCafeCoachControllerProvider;
    assert mWellnessControllerProvider != null;
    this.mWellnessControllerProvider = mWellnessControllerProvider;
    assert mSyncManagerProvider != null;
    this.mSyncManagerProvider = mSyncManagerProvider;
  }

  @Override
  public void injectMembers(TorsaliaService instance) {
    // A null target is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The parent's fields are injected first, so by the time this class's fields are set the
    // superclass members are already in place.
    supertypeInjector.injectMembers(instance);
    // Each call to get happens per injection; whether it yields a shared or a fresh object depends
    // on the provider passed in.
    instance.mDealsController = mDealsControllerProvider.get();
    instance.mMealsController = mMealsControllerProvider.get();
    instance.mCafeCoachController = mCafeCoachControllerProvider.get();
    instance.mWellnessController = mWellnessControllerProvider.get();
    instance.mSyncManager = mSyncManagerProvider.get();
  }

  /**
   * Static factory that simply forwards all six arguments to the constructor.
   */
  public static MembersInjector<TorsaliaService> create(
      MembersInjector<CancelableIntentService> supertypeInjector,
      Provider<DealsController> mDealsControllerProvider,
      Provider<MealsController> mMealsControllerProvider,
      Provider<CafeCoachController> mCafeCoachControllerProvider,
      Provider<WellnessController> mWellnessControllerProvider,
      Provider<SyncManager> mSyncManagerProvider) {  
      return new TorsaliaService_MembersInjector(supertypeInjector, mDealsControllerProvider, mMealsControllerProvider, mCafeCoachControllerProvider, mWellnessControllerProvider, mSyncManagerProvider);
  }
}
