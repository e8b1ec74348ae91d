/*
 * Turns TorsaliaModule.provideLocationManager into a Provider whose get() resolves a context from
 * its own provider, passes it in and rejects a null result.
 */
package com.torsalia;

import android.content.Context;

import com.torsalia.util.LocationManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds the LocationManager from TorsaliaModule on every get(); the component scopes it.
 */
public final class TorsaliaModule_ProvideLocationManagerFactory
    implements Factory<LocationManager> {
  private final TorsaliaModule module;
  private final Provider<Context> contextProvider;

  public TorsaliaModule_ProvideLocationManagerFactory(
      TorsaliaModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public LocationManager get() {
    // The module calls new LocationManager(context) each time, so two get() calls here give two
    // managers; sharing one depends on the @Singleton scope the component puts around this
    // factory.
    LocationManager provided = module.provideLocationManager(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LocationManager> create(
      TorsaliaModule module, Provider<Context> contextProvider) {
    return new TorsaliaModule_ProvideLocationManagerFactory(module, contextProvider);
  }
}
