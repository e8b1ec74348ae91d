/*
 * Sets up CafeSelectorActivity for injection. injectMembers runs the BaseActivity injector first
 * and then takes the controller from its provider at that moment. create builds the injector from
 * the same two arguments as the constructor.
 */
package com.torsalia.ui.widget;

import com.torsalia.controller.CafeCoachController;
import com.torsalia.ui.BaseActivity;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger members injector: fills the BaseActivity fields first, then the cafe coach controller.
 */
public final class CafeSelectorActivity_MembersInjector implements MembersInjector<CafeSelectorActivity> {
  private final MembersInjector<BaseActivity> supertypeInjector;
  private final Provider<CafeCoachController> mCafeCoachControllerProvider;

  public CafeSelectorActivity_MembersInjector(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<CafeCoachController> mCafeCoachControllerProvider) {
    // assert checks only when assertions are enabled. A null argument otherwise fails later, in
    // injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mCafeCoachControllerProvider != null;
    this.mCafeCoachControllerProvider = mCafeCoachControllerProvider;
  }

  @Override
  public void injectMembers(CafeSelectorActivity instance) {
    // A null instance fails at once, before either injector or provider is used.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.mCafeCoachController = mCafeCoachControllerProvider.get();
  }

  public static MembersInjector<CafeSelectorActivity> create(
      MembersInjector<BaseActivity> supertypeInjector,
      Provider<CafeCoachController> mCafeCoachControllerProvider) {
    return new CafeSelectorActivity_MembersInjector(supertypeInjector, mCafeCoachControllerProvider);
  }
}
