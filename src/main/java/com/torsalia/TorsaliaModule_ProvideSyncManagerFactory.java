/*
 * Turns TorsaliaModule.provideSyncManager into a Provider: get() takes a context from
 * contextProvider, has the module construct the SyncManager from it, and refuses null.
 */
package com.torsalia;

import android.content.Context;

import com.torsalia.sync.SyncManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds the SyncManager from TorsaliaModule on every get(); the component scopes it.
 */
public final class TorsaliaModule_ProvideSyncManagerFactory implements Factory<SyncManager> {
  private final TorsaliaModule module;
  private final Provider<Context> contextProvider;

  public TorsaliaModule_ProvideSyncManagerFactory(
      TorsaliaModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public SyncManager get() {
    // The context is fetched on each call rather than held, so this factory keeps no state beyond
    // the module and the provider it was given.
    SyncManager provided = module.provideSyncManager(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SyncManager> create(
      TorsaliaModule module, Provider<Context> contextProvider) {
    return new TorsaliaModule_ProvideSyncManagerFactory(module, contextProvider);
  }
}
