package com.quavetia.stuckyi.presentation.viewmodel;

import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.EditorFragment;

public final class ProjectEditViewModelInjector implements MembersInjector<StyleViewModel> {
  public static void injectPreferences(StyleViewModel instance,
      EditorFragment preferences) {
    instance.styleRepository = preferences;
  }

  public static void injectLocalStore(StyleViewModel instance, ApiPrefs localStore) {
    instance.apiPrefs = localStore;
  }

  public static void injectManager(StyleViewModel instance, AnalyticsDispatcher manager) {
    instance.analyticsExecutor = manager;
  }

  /**
   * Calls loadStyleInfos. The factory calls this only after every inject method has run.
   */
  public static void invokeSetup(StyleViewModel instance) {
    instance.loadStyleInfos();
  }
}
