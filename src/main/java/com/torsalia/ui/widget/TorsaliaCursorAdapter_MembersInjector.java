/*
 * Fills the injectable fields of a TorsaliaCursorAdapter. injectMembers first hands the instance
 * to the SimpleCursorAdapter injector so inherited members are set, then assigns mImageLoader from
 * the provider. create builds an injector whose two collaborators are fixed at construction.
 */
package com.torsalia.ui.widget;

import android.widget.SimpleCursorAdapter;

import com.torsalia.common.image.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TorsaliaCursorAdapter_MembersInjector implements MembersInjector<TorsaliaCursorAdapter> {
  private final MembersInjector<SimpleCursorAdapter> supertypeInjector;
  private final Provider<ImageLoader> mImageLoaderProvider;

  public TorsaliaCursorAdapter_MembersInjector(
      MembersInjector<SimpleCursorAdapter> supertypeInjector, Provider<ImageLoader> mImageLoaderProvider) {  
    // assert only checks when assertions are enabled, so otherwise a null injector or provider is
    // stored and fails later, when used.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;  
    assert mImageLoaderProvider != null;
    this.mImageLoaderProvider = mImageLoaderProvider;
  }

  @Override
  public void injectMembers(TorsaliaCursorAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype injection runs before the adapter's own field is set.
    supertypeInjector.injectMembers(instance);
    // The provider is asked on every call, so whether adapters share one ImageLoader depends on
    // how that provider is scoped.
    instance.mImageLoader = mImageLoaderProvider.get();
  }

  public static MembersInjector<TorsaliaCursorAdapter> create(
      MembersInjector<SimpleCursorAdapter> supertypeInjector, Provider<ImageLoader> mImageLoaderProvider) {  
    return new TorsaliaCursorAdapter_MembersInjector(supertypeInjector, mImageLoaderProvider);
  }
}
