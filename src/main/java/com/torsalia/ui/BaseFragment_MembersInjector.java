/*
 * Fills the injectable fields of a BaseFragment. The Fragment supertype injector runs first, then
 * the image loader, logger and API fields are each set from their own provider. Instances come
 * from create or the constructor, which assert that every dependency is non-null.
 */
package com.torsalia.ui;

import android.support.v4.app.Fragment;

import com.torsalia.api.TorsaliaApi;
import com.torsalia.common.image.ImageLoader;
import com.torsalia.common.log.Logger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseFragment_MembersInjector implements MembersInjector<BaseFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<ImageLoader> mImageLoaderProvider;
  private final Provider<Logger> mLoggerProvider;
  private final Provider<TorsaliaApi> mTorsaliaApiProvider;

  public BaseFragment_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<ImageLoader> mImageLoaderProvider,
      Provider<Logger> mLoggerProvider,
      Provider<TorsaliaApi> mTorsaliaApiProvider) {
    // These asserts only run when the JVM has assertions enabled; otherwise a null provider is
    // stored and only fails when injectMembers uses it.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mImageLoaderProvider != null;
    this.mImageLoaderProvider = mImageLoaderProvider;
    assert mLoggerProvider != null;
    this.mLoggerProvider = mLoggerProvider;
    assert mTorsaliaApiProvider != null;
    this.mTorsaliaApiProvider = mTorsaliaApiProvider;
  }

  @Override
  public void injectMembers(BaseFragment instance) {
    // A null target fails fast, before the supertype injector or any provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fragment-level members are injected before this class's own fields.
    supertypeInjector.injectMembers(instance);
    // get() is called on every injection, so whether fragments share one loader, logger or API
    // depends on each provider's scope.
    instance.mImageLoader = mImageLoaderProvider.get();
    instance.mLogger = mLoggerProvider.get();
    instance.mTorsaliaApi = mTorsaliaApiProvider.get();
  }

  public static MembersInjector<BaseFragment> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<ImageLoader> mImageLoaderProvider,
      Provider<Logger> mLoggerProvider,
      Provider<TorsaliaApi> mTorsaliaApiProvider) {
    return new BaseFragment_MembersInjector(
        supertypeInjector, mImageLoaderProvider, mLoggerProvider, mTorsaliaApiProvider);
  }
}
