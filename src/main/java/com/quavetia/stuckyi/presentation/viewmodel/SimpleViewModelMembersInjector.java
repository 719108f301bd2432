/*
 * Holds the single setter that puts a CommonPrefs into UndoRedoViewModel.localRepository;
 * injectMembers is empty, so only injectDataStore assigns that field.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import com.quavetia.stuckyi.data.local.CommonPrefs;

import dagger.MembersInjector;

public final class SimpleViewModelMembersInjector implements MembersInjector<UndoRedoViewModel> {
  @Override
  public void injectMembers(UndoRedoViewModel instance) {
  }

  public static void injectDataStore(UndoRedoViewModel instance, CommonPrefs dataStore) {
    instance.localRepository = dataStore;
  }
}
