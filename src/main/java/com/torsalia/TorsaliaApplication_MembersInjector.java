/*
 * Fills the three injected fields of a TorsaliaApplication from providers, running the Application
 * injector first so superclass members are set before the subclass's. The providers are stored at
 * construction but only called inside injectMembers, so each injection asks them again; whether
 * that gives a shared or a fresh object is up to each provider.
 */
package com.torsalia;

import android.app.Application;

import com.torsalia.common.api.TorsaliaAuthApi;
import com.torsalia.common.image.ImageLoader;
import com.torsalia.common.log.Logger;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the injected fields of TorsaliaApplication from providers, after first injecting the
 * fields declared by Application.
 */
public final class TorsaliaApplication_MembersInjector
    implements MembersInjector<TorsaliaApplication> {
  private final MembersInjector<Application> supertypeInjector;
  private final Provider<TorsaliaAuthApi> mAuthApiProvider;
  private final Provider<ImageLoader> mImageLoaderProvider;
  private final Provider<Logger> mLoggerProvider;

  public TorsaliaApplication_MembersInjector(
      MembersInjector<Application> supertypeInjector,
      Provider<TorsaliaAuthApi> mAuthApiProvider,
      Provider<ImageLoader> mImageLoaderProvider,
      Provider<Logger> mLoggerProvider) {
    // These asserts check only when Java assertions are enabled; otherwise a null provider passes
    // here and fails later as a NullPointerException inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mAuthApiProvider != null;
    this.mAuthApiProvider = mAuthApiProvider;
    assert mImageLoaderProvider != null;
    this.mImageLoaderProvider = mImageLoaderProvider;
    assert mLoggerProvider != null;
    this.mLoggerProvider = mLoggerProvider;
  }

  @Override
  public void injectMembers(TorsaliaApplication instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members go first, so any field Application declares is already set when the
    // subclass fields below are assigned.
    supertypeInjector.injectMembers(instance);
    instance.mAuthApi = mAuthApiProvider.get();
    instance.mImageLoader = mImageLoaderProvider.get();
    instance.mLogger = mLoggerProvider.get();
  }

  public static MembersInjector<TorsaliaApplication> create(
      MembersInjector<Application> supertypeInjector,
      Provider<TorsaliaAuthApi> mAuthApiProvider,
      Provider<ImageLoader> mImageLoaderProvider,
      Provider<Logger> mLoggerProvider) {
    return new TorsaliaApplication_MembersInjector(
        supertypeInjector, mAuthApiProvider, mImageLoaderProvider, mLoggerProvider);
  }
}
