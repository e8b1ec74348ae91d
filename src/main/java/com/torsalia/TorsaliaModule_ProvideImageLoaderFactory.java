/*
 * Adapts TorsaliaModule.provideImageLoader to a Provider: each get() asks the context provider
 * first, then calls the module with that context and returns its result.
 */
package com.torsalia;

import android.content.Context;

import com.torsalia.common.image.ImageLoader;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds the ImageLoader from TorsaliaModule on every get(); the component scopes it.
 */
public final class TorsaliaModule_ProvideImageLoaderFactory implements Factory<ImageLoader> {
  private final TorsaliaModule module;
  private final Provider<Context> contextProvider;

  public TorsaliaModule_ProvideImageLoaderFactory(
      TorsaliaModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public ImageLoader get() {
    // Each call builds a new GlideImageLoader with its own OkHttpClient, so callers that need one
    // shared loader must go through the component's scoped binding rather than call this factory
    // directly.
    ImageLoader provided = module.provideImageLoader(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ImageLoader> create(
      TorsaliaModule module, Provider<Context> contextProvider) {
    return new TorsaliaModule_ProvideImageLoaderFactory(module, contextProvider);
  }
}
