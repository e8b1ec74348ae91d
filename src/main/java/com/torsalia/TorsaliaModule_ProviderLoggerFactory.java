/*
 * Turns TorsaliaModule.providerLogger into a Provider; get() passes the context from
 * contextProvider to the module and returns the Logger, or throws on null.
 */
package com.torsalia;

import android.content.Context;

import com.torsalia.common.log.Logger;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds the Logger from TorsaliaModule on every get(); the component scopes it.
 */
public final class TorsaliaModule_ProviderLoggerFactory implements Factory<Logger> {
  private final TorsaliaModule module;
  private final Provider<Context> contextProvider;

  public TorsaliaModule_ProviderLoggerFactory(
      TorsaliaModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public Logger get() {
    // Each call runs the module's whole builder, including a new KinesisLogPublisher, enabling and
    // adding an interceptor, so repeated unscoped calls would yield separate loggers.
    Logger provided = module.providerLogger(contextProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Logger> create(TorsaliaModule module, Provider<Context> contextProvider) {
    return new TorsaliaModule_ProviderLoggerFactory(module, contextProvider);
  }
}
