/*
 * Dagger members injector that sets BaseController's API client and logger from their providers.
 * CafeCoachController's injector calls it before setting its own field.
 */
package com.torsalia.controller;

import com.torsalia.api.TorsaliaApi;
import com.torsalia.common.log.Logger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseController_MembersInjector implements MembersInjector<BaseController> {
  private final Provider<TorsaliaApi> mTorsaliaApiProvider;
  private final Provider<Logger> mLoggerProvider;

  public BaseController_MembersInjector(
      Provider<TorsaliaApi> mTorsaliaApiProvider, Provider<Logger> mLoggerProvider) {
    assert mTorsaliaApiProvider != null;
    this.mTorsaliaApiProvider = mTorsaliaApiProvider;
    assert mLoggerProvider != null;
    this.mLoggerProvider = mLoggerProvider;
  }

  @Override
  public void injectMembers(BaseController instance) {
    // A null target fails fast with an explicit NullPointerException instead of failing later on a
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() on the providers; whether that returns a shared or a new object
    // depends on the provider's binding.
    instance.mTorsaliaApi = mTorsaliaApiProvider.get();
    instance.mLogger = mLoggerProvider.get();
  }

  public static MembersInjector<BaseController> create(
      Provider<TorsaliaApi> mTorsaliaApiProvider, Provider<Logger> mLoggerProvider) {
    return new BaseController_MembersInjector(mTorsaliaApiProvider, mLoggerProvider);
  }
}
