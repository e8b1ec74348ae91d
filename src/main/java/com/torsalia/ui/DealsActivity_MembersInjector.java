/*
 * Fills the injected fields of DealsActivity. injectMembers rejects null, runs the ScreenActivity
 * injector, then sets mStoresController and mLocationManager from their providers. The constructor
 * asserts that its three dependencies are non-null, a check that runs only when assertions are
 * enabled, and create is a static factory for it.
 */
package com.torsalia.ui;

import com.torsalia.controller.StoresController;
import com.torsalia.util.LocationManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DealsActivity_MembersInjector implements MembersInjector<DealsActivity> {
  private final MembersInjector<ScreenActivity> supertypeInjector;
  private final Provider<StoresController> mStoresControllerProvider;
  private final Provider<LocationManager> mLocationManagerProvider;

  public DealsActivity_MembersInjector(
      MembersInjector<ScreenActivity> supertypeInjector,
      Provider<StoresController> mStoresControllerProvider,
      Provider<LocationManager> mLocationManagerProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mStoresControllerProvider != null;
    this.mStoresControllerProvider = mStoresControllerProvider;
    assert mLocationManagerProvider != null;
    this.mLocationManagerProvider = mLocationManagerProvider;
  }

  @Override
  public void injectMembers(DealsActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are injected before this class's own two.
    supertypeInjector.injectMembers(instance);
    // Each call asks the provider again, so whether instances are shared depends on the provider's
    // scope.
    instance.mStoresController = mStoresControllerProvider.get();
    instance.mLocationManager = mLocationManagerProvider.get();
  }

  public static MembersInjector<DealsActivity> create(
      MembersInjector<ScreenActivity> supertypeInjector,
      Provider<StoresController> mStoresControllerProvider,
      Provider<LocationManager> mLocationManagerProvider) {
    return new DealsActivity_MembersInjector(
        supertypeInjector, mStoresControllerProvider, mLocationManagerProvider);
  }
}
