package com.quavetia.stuckyi.presentation.viewmodel;

import com.quavetia.stuckyi.data.local.CommonPrefs;

import dagger.MembersInjector;

public final class SimpleViewModelMembersInjector implements MembersInjector<SimpleViewModel> {
  /**
   * Sets nothing. localRepository is assigned only through injectDataStore.
   */
  @Override
  public void injectMembers(SimpleViewModel instance) {
  }

  public static void injectDataStore(SimpleViewModel instance, CommonPrefs dataStore) {
    instance.localRepository = dataStore;
  }
}
