/*
 * Dagger members injector for SimpleRecyclerCursorAdapter. It runs the injector for the adapter's
 * supertype and then sets mImageLoader from the provider, which needs that field to be
 * non-private.
 */
package com.torsalia.ui.widget;

import android.support.v7.widget.RecyclerView;

import com.torsalia.common.image.ImageLoader;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SimpleRecyclerCursorAdapter_MembersInjector implements MembersInjector<SimpleRecyclerCursorAdapter> {
  private final MembersInjector<RecyclerView.Adapter<SimpleRecyclerCursorAdapter.SimpleViewHolder>> supertypeInjector;
  private final Provider<ImageLoader> mImageLoaderProvider;

  public SimpleRecyclerCursorAdapter_MembersInjector(MembersInjector<RecyclerView.Adapter<SimpleRecyclerCursorAdapter.SimpleViewHolder>> supertypeInjector, Provider<ImageLoader> mImageLoaderProvider) {  
    // These checks run only when Java assertions are enabled. Otherwise null arguments are
    // accepted here and fail on first use.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mImageLoaderProvider != null;
    this.mImageLoaderProvider = mImageLoaderProvider;
  }

  @Override
  public void injectMembers(SimpleRecyclerCursorAdapter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Asks the provider on every injection; whether that yields a shared loader depends on the
    // provider's binding.
    instance.mImageLoader = mImageLoaderProvider.get();
  }

  public static MembersInjector<SimpleRecyclerCursorAdapter> create(MembersInjector<RecyclerView.Adapter<SimpleRecyclerCursorAdapter.SimpleViewHolder>> supertypeInjector, Provider<ImageLoader> mImageLoaderProvider) {  
      return new SimpleRecyclerCursorAdapter_MembersInjector(supertypeInjector, mImageLoaderProvider);
  }
}
