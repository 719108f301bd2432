/*
 * Dagger factory for UndoRedoViewModel that holds providers for an Application and a CommonPrefs.
 * get() passes them to newInstance, which builds the view model and then calls
 * SimpleViewModelMembersInjector.injectDataStore.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;
import android.app.Application;

import com.quavetia.stuckyi.data.local.CommonPrefs;

import dagger.internal.Factory;


public final class SimpleViewModelFactory implements Factory<UndoRedoViewModel> {
  private final Provider<Application> application;

  private final Provider<CommonPrefs> dataStore;

  public SimpleViewModelFactory(Provider<Application> application,
      Provider<CommonPrefs> dataStore) {
    this.application = application;
    this.dataStore = dataStore;
  }

  @Override
  public UndoRedoViewModel get() {
    return newInstance(application, dataStore);
  }

  /**
   * Only stores the providers; neither is called until get() or newInstance runs.
   */
  public static SimpleViewModelFactory create(Provider<Application> application,
      Provider<CommonPrefs> dataStore) {
    return new SimpleViewModelFactory(application, dataStore);
  }

  /**
   * Each call makes a new UndoRedoViewModel. dataStore is stored in localRepository only after the
   * constructor returns, so the constructor sees it unset.
   */
  public static UndoRedoViewModel newInstance(Provider<Application> application,
      Provider<CommonPrefs> dataStore) {
    // If application.get() or the constructor throws, dataStore.get() is never called.
    UndoRedoViewModel instance = new UndoRedoViewModel(application.get());
    SimpleViewModelMembersInjector.injectDataStore(instance, dataStore.get());
    return instance;
  }
}
