/*
 * Turns ApiModule.provideTorsaliaAuthApi into a Provider that takes the OkHttpClient and context
 * and returns the TorsaliaAuthApi, throwing if it is null. Unlike TorsaliaApi, this API is built
 * on the plain client, so its requests go out without the account token lookup the TorsaliaApi
 * client performs.
 */
package com.torsalia.api;

import android.content.Context;

import com.torsalia.common.api.TorsaliaAuthApi;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

/**
 * Creates the TorsaliaAuthApi from ApiModule on every get(); the component scopes it.
 */
public final class ApiModule_ProvideTorsaliaAuthApiFactory implements Factory<TorsaliaAuthApi> {
  private final ApiModule module;
  private final Provider<OkHttpClient> clientProvider;
  private final Provider<Context> contextProvider;

  public ApiModule_ProvideTorsaliaAuthApiFactory(
      ApiModule module, Provider<OkHttpClient> clientProvider, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public TorsaliaAuthApi get() {
    // The context is used by buildRetrofit for the base URL, read from
    // TorsaliaAuthApplication.getHost on the application context.
    TorsaliaAuthApi provided =
        module.provideTorsaliaAuthApi(clientProvider.get(), contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<TorsaliaAuthApi> create(
      ApiModule module, Provider<OkHttpClient> clientProvider, Provider<Context> contextProvider) {
    return new ApiModule_ProvideTorsaliaAuthApiFactory(module, clientProvider, contextProvider);
  }
}
