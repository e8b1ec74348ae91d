/*
 * Fills the four injected BaseActivity fields, each from its own provider. Before setting them,
 * injectMembers hands the instance to the supertype injector, so inherited fields are set first. A
 * value is fetched from each provider at injection time, and whether it is shared depends on that
 * provider. create is a static factory with the same arguments as the constructor.
 */
package com.torsalia.ui;

import com.torsalia.api.TorsaliaApi;
import com.torsalia.common.image.ImageLoader;
import com.torsalia.common.log.Logger;
import com.torsalia.common.ui.TorsaliaAuthActivity;
import com.torsalia.sync.SyncManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Injects a BaseActivity: the TorsaliaAuthActivity supertype injector first, then the sync
 * manager, logger, API and image loader fields.
 */
public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  /**
   * Sets the fields declared on TorsaliaAuthActivity.
   */
  private final MembersInjector<TorsaliaAuthActivity> supertypeInjector;
  private final Provider<SyncManager> mSyncManagerProvider;
  private final Provider<Logger> mLoggerProvider;
  private final Provider<TorsaliaApi> mTorsaliaApiProvider;
  private final Provider<ImageLoader> mImageLoaderProvider;

  public BaseActivity_MembersInjector(
      MembersInjector<TorsaliaAuthActivity> supertypeInjector,
      Provider<SyncManager> mSyncManagerProvider,
      Provider<Logger> mLoggerProvider,
      Provider<TorsaliaApi> mTorsaliaApiProvider,
      Provider<ImageLoader> mImageLoaderProvider) {
    // assert checks only when assertions are enabled. Otherwise a null argument is stored and
    // fails later, in injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mSyncManagerProvider != null;
    this.mSyncManagerProvider = mSyncManagerProvider;
    assert mLoggerProvider != null;
    this.mLoggerProvider = mLoggerProvider;
    assert mTorsaliaApiProvider != null;
    this.mTorsaliaApiProvider = mTorsaliaApiProvider;
    assert mImageLoaderProvider != null;
    this.mImageLoaderProvider = mImageLoaderProvider;
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // A null instance fails at once with a clear message, before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Each get call may or may not return a new object, depending on the provider's scope.
    instance.mSyncManager = mSyncManagerProvider.get();
    instance.mLogger = mLoggerProvider.get();
    instance.mTorsaliaApi = mTorsaliaApiProvider.get();
    instance.mImageLoader = mImageLoaderProvider.get();
  }

  public static MembersInjector<BaseActivity> create(
      MembersInjector<TorsaliaAuthActivity> supertypeInjector,
      Provider<SyncManager> mSyncManagerProvider,
      Provider<Logger> mLoggerProvider,
      Provider<TorsaliaApi> mTorsaliaApiProvider,
      Provider<ImageLoader> mImageLoaderProvider) {
    return new BaseActivity_MembersInjector(
        supertypeInjector, mSyncManagerProvider, mLoggerProvider, mTorsaliaApiProvider,
        mImageLoaderProvider);
  }
}
