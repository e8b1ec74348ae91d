/*
 * Adapts ControllerModule.provideFiltersController to Dagger's Factory, handing it the Context
 * from the injected provider on each get() and rejecting a null result.
 */
package com.torsalia.controller;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds the FiltersController from ControllerModule on every get(); the component leaves it
 * unscoped, so each injection gets a new one.
 */
public final class ControllerModule_ProvideFiltersControllerFactory
    implements Factory<FiltersController> {
  private final ControllerModule module;
  private final Provider<Context> contextProvider;

  public ControllerModule_ProvideFiltersControllerFactory(
      ControllerModule module, Provider<Context> contextProvider) {
    // These asserts check only when assertions are enabled; otherwise a null is stored and fails
    // on the first get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public FiltersController get() {
    FiltersController provided = module.provideFiltersController(contextProvider.get());
    // A null from the module fails here instead of reaching the injection site.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<FiltersController> create(
      ControllerModule module, Provider<Context> contextProvider) {
    return new ControllerModule_ProvideFiltersControllerFactory(module, contextProvider);
  }
}
