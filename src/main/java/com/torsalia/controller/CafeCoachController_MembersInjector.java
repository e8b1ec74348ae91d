/*
 * Dagger members injector for CafeCoachController. It first runs the BaseController injector for
 * the inherited fields, then sets mFiltersController from its provider.
 */
package com.torsalia.controller;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CafeCoachController_MembersInjector implements
    MembersInjector<CafeCoachController> {
  private final MembersInjector<BaseController> supertypeInjector;
  private final Provider<FiltersController> mFiltersControllerProvider;

  public CafeCoachController_MembersInjector(
      MembersInjector<BaseController> supertypeInjector,
      Provider<FiltersController> mFiltersControllerProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mFiltersControllerProvider != null;
    this.mFiltersControllerProvider = mFiltersControllerProvider;
  }

  @Override
  public void injectMembers(CafeCoachController instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype injector runs first, so the API client and logger are set before the subclass
    // field.
    supertypeInjector.injectMembers(instance);
    instance.mFiltersController = mFiltersControllerProvider.get();
  }

  public static MembersInjector<CafeCoachController> create(
      MembersInjector<BaseController> supertypeInjector,
      Provider<FiltersController> mFiltersControllerProvider) {
    return new CafeCoachController_MembersInjector(supertypeInjector, mFiltersControllerProvider);
  }
}
