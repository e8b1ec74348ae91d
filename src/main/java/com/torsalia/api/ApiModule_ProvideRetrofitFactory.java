/*
 * Turns ApiModule.provideRetrofit into a Provider that feeds it the OkHttpClient and the context,
 * then returns the Retrofit or throws on null. This is the Retrofit whose client adds the bearer
 * token, and TorsaliaApi is created from it.
 */
package com.torsalia.api;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Builds the TorsaliaApi Retrofit from ApiModule on every get(); the component scopes it.
 */
public final class ApiModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final ApiModule module;
  private final Provider<OkHttpClient> clientProvider;
  private final Provider<Context> contextProvider;

  public ApiModule_ProvideRetrofitFactory(
      ApiModule module, Provider<OkHttpClient> clientProvider, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert clientProvider != null;
    this.clientProvider = clientProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public Retrofit get() {
    // Both providers are asked on each call; the authorizing client is derived with newBuilder, so
    // it shares the given client's connection pool and keeps its Crashlytics interceptor.
    Retrofit provided = module.provideRetrofit(clientProvider.get(), contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Retrofit> create(
      ApiModule module, Provider<OkHttpClient> clientProvider, Provider<Context> contextProvider) {
    return new ApiModule_ProvideRetrofitFactory(module, clientProvider, contextProvider);
  }
}
