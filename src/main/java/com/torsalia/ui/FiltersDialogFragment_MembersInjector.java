/*
 * Fills FiltersDialogFragment's two injected fields. injectMembers first runs the DialogFragment
 * superclass injector, then assigns mFiltersController and mLogger from their providers, calling
 * each provider once per injection. create is a static factory that passes its arguments straight
 * to the constructor.
 */
package com.torsalia.ui;

import com.torsalia.common.log.Logger;
import com.torsalia.controller.FiltersController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FiltersDialogFragment_MembersInjector
    implements MembersInjector<FiltersDialogFragment> {
  private final MembersInjector<android.support.v4.app.DialogFragment> supertypeInjector;
  private final Provider<FiltersController> mFiltersControllerProvider;
  private final Provider<Logger> mLoggerProvider;

  public FiltersDialogFragment_MembersInjector(
      MembersInjector<android.support.v4.app.DialogFragment> supertypeInjector,
      Provider<FiltersController> mFiltersControllerProvider,
      Provider<Logger> mLoggerProvider) {
    // These checks run only when Java assertions are enabled; otherwise null providers are stored
    // without complaint.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mFiltersControllerProvider != null;
    this.mFiltersControllerProvider = mFiltersControllerProvider;
    assert mLoggerProvider != null;
    this.mLoggerProvider = mLoggerProvider;
  }

  @Override
  public void injectMembers(FiltersDialogFragment instance) {
    // A null target is refused with an explicit NullPointerException before anything is injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are filled before this class's own two fields.
    supertypeInjector.injectMembers(instance);
    instance.mFiltersController = mFiltersControllerProvider.get();
    instance.mLogger = mLoggerProvider.get();
  }

  public static MembersInjector<FiltersDialogFragment> create(
      MembersInjector<android.support.v4.app.DialogFragment> supertypeInjector,
      Provider<FiltersController> mFiltersControllerProvider,
      Provider<Logger> mLoggerProvider) {
    return new FiltersDialogFragment_MembersInjector(supertypeInjector, mFiltersControllerProvider, mLoggerProvider);
  }
}
