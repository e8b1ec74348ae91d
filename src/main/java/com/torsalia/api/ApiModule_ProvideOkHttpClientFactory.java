/*
 * Turns ApiModule.provideOkHttpClient into a Provider with no dependencies; get() returns the
 * module's client or throws if it is null.
 */
package com.torsalia.api;

import dagger.internal.Factory;

import okhttp3.OkHttpClient;

/**
 * Builds the OkHttpClient from ApiModule on every get(); the component scopes it.
 */
public final class ApiModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final ApiModule module;

  public ApiModule_ProvideOkHttpClientFactory(ApiModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    // The client carries only the CrashlyticsInterceptor; both API providers in ApiModule build on
    // the client returned here.
    OkHttpClient provided = module.provideOkHttpClient();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<OkHttpClient> create(ApiModule module) {
    return new ApiModule_ProvideOkHttpClientFactory(module);
  }
}
