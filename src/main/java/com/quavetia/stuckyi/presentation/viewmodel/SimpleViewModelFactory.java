package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;
import android.app.Application;

import com.quavetia.stuckyi.data.local.CommonPrefs;

import dagger.internal.Factory;


public final class SimpleViewModelFactory implements Factory<SimpleViewModel> {
  private final Provider<Application> application;

  private final Provider<CommonPrefs> dataStore;

  public SimpleViewModelFactory(Provider<Application> application,
      Provider<CommonPrefs> dataStore) {
    this.application = application;
    this.dataStore = dataStore;
  }

  @Override
  public SimpleViewModel get() {
    return newInstance(application, dataStore);
  }

  public static SimpleViewModelFactory create(Provider<Application> application,
      Provider<CommonPrefs> dataStore) {
    return new SimpleViewModelFactory(application, dataStore);
  }

  /**
   * Each call makes a new SimpleViewModel. dataStore is stored in localRepository only after the
   * constructor returns, so the constructor sees it unset.
   */
  public static SimpleViewModel newInstance(Provider<Application> application,
      Provider<CommonPrefs> dataStore) {
    SimpleViewModel instance = new SimpleViewModel(application.get());
    SimpleViewModelMembersInjector.injectDataStore(instance, dataStore.get());
    return instance;
  }
}
