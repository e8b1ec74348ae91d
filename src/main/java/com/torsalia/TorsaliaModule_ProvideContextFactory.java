/*
 * Wraps TorsaliaModule.provideContext as a Provider, so each get() returns the module's
 * application and fails at once if it is null.
 */
package com.torsalia;

import android.content.Context;

import dagger.internal.Factory;

/**
 * Returns the module's application context on every get(); the component leaves it unscoped.
 */
public final class TorsaliaModule_ProvideContextFactory implements Factory<Context> {
  private final TorsaliaModule module;

  public TorsaliaModule_ProvideContextFactory(TorsaliaModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Context get() {
    Context provided = module.provideContext();
    // Null is refused because the provider method is not marked @Nullable; the exception message
    // names that rule.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Context> create(TorsaliaModule module) {
    return new TorsaliaModule_ProvideContextFactory(module);
  }
}
