/*
 * Dagger members injector for MealsController. It first runs the injector of the base class, then
 * fills mFiltersController from its provider. The provider is asked again for each injected
 * instance, so whether instances share a FiltersController depends on that provider.
 */
package com.torsalia.controller;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MealsController_MembersInjector implements MembersInjector<MealsController> {
  private final MembersInjector<BaseController> supertypeInjector;
  private final Provider<FiltersController> mFiltersControllerProvider;

  public MealsController_MembersInjector(
      MembersInjector<BaseController> supertypeInjector,
      Provider<FiltersController> mFiltersControllerProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mFiltersControllerProvider != null;
    this.mFiltersControllerProvider = mFiltersControllerProvider;
  }

  @Override
  public void injectMembers(MealsController instance) {
    // Injecting into null fails at once with a clear message, instead of failing later on a field
    // write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base class is injected first, so its inherited fields are set before this class's own
    // field.
    supertypeInjector.injectMembers(instance);
    instance.mFiltersController = mFiltersControllerProvider.get();
  }

  public static MembersInjector<MealsController> create(
      MembersInjector<BaseController> supertypeInjector,
      Provider<FiltersController> mFiltersControllerProvider) {
    return new MealsController_MembersInjector(supertypeInjector, mFiltersControllerProvider);
  }
}
