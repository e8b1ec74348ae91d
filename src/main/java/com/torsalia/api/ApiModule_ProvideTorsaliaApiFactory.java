/*
 * Turns ApiModule.provideTorsaliaApi into a Provider that asks retrofitProvider for the
 * authorizing Retrofit and returns the TorsaliaApi created from it, throwing on null.
 */
package com.torsalia.api;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Creates the TorsaliaApi from ApiModule on every get(); the component scopes it.
 */
public final class ApiModule_ProvideTorsaliaApiFactory implements Factory<TorsaliaApi> {
  private final ApiModule module;
  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideTorsaliaApiFactory(ApiModule module, Provider<Retrofit> retrofitProvider) {
    assert module != null;
    this.module = module;
    assert retrofitProvider != null;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TorsaliaApi get() {
    // retrofit.create makes a new proxy on each call; all of that proxy's requests go through the
    // token-adding client, since the Retrofit supplied here is built from it.
    TorsaliaApi provided = module.provideTorsaliaApi(retrofitProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<TorsaliaApi> create(ApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideTorsaliaApiFactory(module, retrofitProvider);
  }
}
