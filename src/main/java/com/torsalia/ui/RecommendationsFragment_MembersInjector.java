/*
 * Fills a RecommendationsFragment's injected field. The supertype injector runs first, then the
 * WellnessController is taken from its provider. create is a static factory that calls the same
 * constructor.
 */
package com.torsalia.ui;

import com.torsalia.controller.WellnessController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RecommendationsFragment_MembersInjector implements MembersInjector<RecommendationsFragment> {
  private final MembersInjector<ScreenFragment> supertypeInjector;
  private final Provider<WellnessController> mWellnessControllerProvider;

  public RecommendationsFragment_MembersInjector(
      MembersInjector<ScreenFragment> supertypeInjector,
      Provider<WellnessController> mWellnessControllerProvider) {
    // These null checks only run when the JVM has assertions enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mWellnessControllerProvider != null;
    this.mWellnessControllerProvider = mWellnessControllerProvider;
  }

  @Override
  public void injectMembers(RecommendationsFragment instance) {
    if (instance == null) {
      // A null fragment is rejected before any injector runs.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // The provider is asked once per injected instance.
    instance.mWellnessController = mWellnessControllerProvider.get();
  }

  public static MembersInjector<RecommendationsFragment> create(
      MembersInjector<ScreenFragment> supertypeInjector,
      Provider<WellnessController> mWellnessControllerProvider) {
    return new RecommendationsFragment_MembersInjector(
        supertypeInjector, mWellnessControllerProvider);
  }
}
