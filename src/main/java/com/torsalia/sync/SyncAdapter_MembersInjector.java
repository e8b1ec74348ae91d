/*
 * Dagger members injector that fills SyncAdapter's mSyncManager field from a Provider, after first
 * running the injector for its AbstractThreadedSyncAdapter supertype.
 */
package com.torsalia.sync;

import android.content.AbstractThreadedSyncAdapter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SyncAdapter_MembersInjector implements MembersInjector<SyncAdapter> {
  private final MembersInjector<AbstractThreadedSyncAdapter> supertypeInjector;
  private final Provider<SyncManager> mSyncManagerProvider;

  public SyncAdapter_MembersInjector(
      MembersInjector<AbstractThreadedSyncAdapter> supertypeInjector,
      Provider<SyncManager> mSyncManagerProvider) {
    // These checks run only when assertions are enabled; otherwise a null argument is stored
    // without error.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert mSyncManagerProvider != null;
    this.mSyncManagerProvider = mSyncManagerProvider;
  }

  @Override
  public void injectMembers(SyncAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Supertype members are injected before the subclass field, following the class hierarchy.
    supertypeInjector.injectMembers(instance);
    // Calls get on each injection; whether every SyncAdapter shares one SyncManager depends on the
    // provider's scope.
    instance.mSyncManager = mSyncManagerProvider.get();
  }

  /**
   * Static factory taking the same arguments as the constructor.
   */
  public static MembersInjector<SyncAdapter> create(
      MembersInjector<AbstractThreadedSyncAdapter> supertypeInjector,
      Provider<SyncManager> mSyncManagerProvider) {
    return new SyncAdapter_MembersInjector(supertypeInjector, mSyncManagerProvider);
  }
}
