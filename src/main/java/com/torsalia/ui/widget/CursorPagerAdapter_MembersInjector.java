/*
 * Sets the ImageLoader field of a CursorPagerAdapter in two steps: injectMembers first hands the
 * instance to the PagerAdapter injector, then stores the value its provider gives in mImageLoader.
 * create builds the injector from those same two inputs.
 */
package com.torsalia.ui.widget;

import android.support.v4.view.PagerAdapter;

import com.torsalia.common.image.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector: runs the PagerAdapter injector first, then fills mImageLoader.
 */
public final class CursorPagerAdapter_MembersInjector implements MembersInjector<CursorPagerAdapter> {
  private final MembersInjector<PagerAdapter> supertypeInjector;
  private final Provider<ImageLoader> mImageLoaderProvider;

  public CursorPagerAdapter_MembersInjector(
      MembersInjector<PagerAdapter> supertypeInjector, Provider<ImageLoader> mImageLoaderProvider) {
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mImageLoaderProvider != null;
    this.mImageLoaderProvider = mImageLoaderProvider;
  }

  @Override
  public void injectMembers(CursorPagerAdapter instance) {
    // A null instance fails at once with an explicit message instead of failing later inside the
    // supertype injector.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // The provider is asked on each call, so each adapter gets whatever the provider returns at
    // the time it is injected.
    instance.mImageLoader = mImageLoaderProvider.get();
  }

  public static MembersInjector<CursorPagerAdapter> create(
      MembersInjector<PagerAdapter> supertypeInjector, Provider<ImageLoader> mImageLoaderProvider) {
    return new CursorPagerAdapter_MembersInjector(supertypeInjector, mImageLoaderProvider);
  }
}
