/*
 * Assigns an EditorFragment, ApiPrefs and an AnalyticsDispatcher to a StyleViewModel, then calls
 * its loadStyleInfos. injectMembers and ProjectEditViewModelFactory.newInstance follow the same
 * order: three field writes, then setup. The static steps are public so the factory can apply them
 * to an instance it has just constructed.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;

import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.EditorFragment;

public final class ProjectEditViewModelInjector implements MembersInjector<StyleViewModel> {
  private final Provider<EditorFragment> preferencesProvider;
  private final Provider<ApiPrefs> localStoreProvider;
  private final Provider<AnalyticsDispatcher> managerProvider;

  public ProjectEditViewModelInjector(Provider<EditorFragment> preferencesProvider, Provider<ApiPrefs> localStoreProvider, Provider<AnalyticsDispatcher> managerProvider) {
    this.preferencesProvider = preferencesProvider;
    this.localStoreProvider = localStoreProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public void injectMembers(StyleViewModel instance) {
    injectPreferences(instance, preferencesProvider.get());
    injectLocalStore(instance, localStoreProvider.get());
    injectManager(instance, managerProvider.get());
    // Setup comes last so that loadStyleInfos sees all three fields assigned.
    invokeSetup(instance);
  }

  public static ProjectEditViewModelInjector create(Provider<EditorFragment> preferencesProvider, Provider<ApiPrefs> localStoreProvider, Provider<AnalyticsDispatcher> managerProvider) {
    return new ProjectEditViewModelInjector(preferencesProvider, localStoreProvider, managerProvider);
  }

  public static void injectPreferences(StyleViewModel instance,
      EditorFragment preferences) {
    // The EditorFragment passed as preferences is stored in styleRepository.
    instance.styleRepository = preferences;
  }

  public static void injectLocalStore(StyleViewModel instance, ApiPrefs localStore) {
    // Each setter writes its field with no null check.
    instance.apiPrefs = localStore;
  }

  public static void injectManager(StyleViewModel instance, AnalyticsDispatcher manager) {
    instance.analyticsExecutor = manager;
  }

  public static void invokeSetup(StyleViewModel instance) {
    // This runs loadStyleInfos on every injection, so injecting the same instance twice calls it
    // twice.
    instance.loadStyleInfos();
  }
}
