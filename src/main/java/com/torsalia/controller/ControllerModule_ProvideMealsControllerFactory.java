/*
 * Adapts ControllerModule.provideMealsController to Dagger's Factory, passing it the Context from
 * the injected provider on each get() and rejecting a null result.
 */
package com.torsalia.controller;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds the MealsController from ControllerModule on every get(); the component leaves it
 * unscoped, so each injection gets a new one.
 */
public final class ControllerModule_ProvideMealsControllerFactory
    implements Factory<MealsController> {
  private final ControllerModule module;
  private final Provider<Context> contextProvider;

  public ControllerModule_ProvideMealsControllerFactory(
      ControllerModule module, Provider<Context> contextProvider) {
    // Checked only when assertions are enabled; otherwise a null is kept and fails on the first
    // get().
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public MealsController get() {
    MealsController provided = module.provideMealsController(contextProvider.get());
    // A null from the module fails here instead of reaching the injection site.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<MealsController> create(
      ControllerModule module, Provider<Context> contextProvider) {
    return new ControllerModule_ProvideMealsControllerFactory(module, contextProvider);
  }
}
