/*
 * Supplies BeaconService's two injected fields from providers. An instance is built once through
 * create or the constructor and then reused for each injectMembers call.
 */
package com.torsalia.service;

import android.app.Service;

import com.torsalia.api.TorsaliaApi;
import com.torsalia.common.log.Logger;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the injected fields of BeaconService. It first delegates to the Service injector and then
 * sets mTorsaliaApi and mLogger from their providers.
 */
public final class BeaconService_MembersInjector
    implements MembersInjector<BeaconService> {
  public BeaconService_MembersInjector(
      MembersInjector<Service> supertypeInjector,
      Provider<TorsaliaApi> mTorsaliaApiProvider,
      Provider<Logger> mLoggerProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null provider
    // surfaces later as a NullPointerException in injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mTorsaliaApiProvider != null;
    this.mTorsaliaApiProvider = mTorsaliaApiProvider;
    assert mLoggerProvider != null;
    this.mLoggerProvider = mLoggerProvider;
  }

  @Override
  public void injectMembers(BeaconService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype goes first, so anything Service needs is filled before BeaconService's own
    // fields.
    supertypeInjector.injectMembers(instance);
    // get() is called on every injection, so whether instances are shared depends on each
    // provider.
    instance.mTorsaliaApi = mTorsaliaApiProvider.get();
    instance.mLogger = mLoggerProvider.get();
  }

  private final MembersInjector<Service> supertypeInjector;
  private final Provider<TorsaliaApi> mTorsaliaApiProvider;
  private final Provider<Logger> mLoggerProvider;

  /**
   * Static factory with the same arguments as the constructor.
   */
  public static MembersInjector<BeaconService> create(
      MembersInjector<Service> supertypeInjector,
      Provider<TorsaliaApi> mTorsaliaApiProvider,
      Provider<Logger> mLoggerProvider) {  
    return new BeaconService_MembersInjector(
        supertypeInjector, mTorsaliaApiProvider, mLoggerProvider);
  }
}
