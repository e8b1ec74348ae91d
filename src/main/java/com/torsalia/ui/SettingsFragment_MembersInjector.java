/*
 * Fills a SettingsFragment's injected field. The PreferenceFragmentCompat supertype injector runs
 * first, then the CafeCoachController is taken from its provider. The static create method builds
 * the injector from the same two arguments.
 */
package com.torsalia.ui;

import android.support.v7.preference.PreferenceFragmentCompat;

import com.torsalia.controller.CafeCoachController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsFragment_MembersInjector implements MembersInjector<SettingsFragment> {
  private final MembersInjector<PreferenceFragmentCompat> supertypeInjector;
  private final Provider<CafeCoachController> mCafeCoachControllerProvider;

  public SettingsFragment_MembersInjector(
      MembersInjector<PreferenceFragmentCompat> supertypeInjector,
      Provider<CafeCoachController> mCafeCoachControllerProvider) {
    // These null checks only run when the JVM has assertions enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mCafeCoachControllerProvider != null;
    this.mCafeCoachControllerProvider = mCafeCoachControllerProvider;
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    if (instance == null) {
      // A null fragment is rejected before any injector runs.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // The provider is asked once per injected instance; SettingsFragment reaches this through the
    // inject call in onViewCreated.
    instance.mCafeCoachController = mCafeCoachControllerProvider.get();
  }

  public static MembersInjector<SettingsFragment> create(
      MembersInjector<PreferenceFragmentCompat> supertypeInjector,
      Provider<CafeCoachController> mCafeCoachControllerProvider) {
    return new SettingsFragment_MembersInjector(
        supertypeInjector, mCafeCoachControllerProvider);
  }
}
