/*
 * Builds a StyleViewModel. newInstance constructs it with the Application, sets three fields
 * through ProjectEditViewModelInjector's static setters, and then calls invokeSetup, which runs
 * loadStyleInfos. Every get() resolves all four providers and yields a new view model.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;
import android.app.Application;

import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import unnamed.EditorFragment;

public final class ProjectEditViewModelFactory implements Factory<StyleViewModel> {
  private final Provider<Application> applicationProvider;

  /**
   * Despite its name, this provider yields an EditorFragment, which ends up in the view model's
   * styleRepository field.
   */
  private final Provider<EditorFragment> preferencesProvider;

  private final Provider<ApiPrefs> localStoreProvider;

  private final Provider<AnalyticsDispatcher> managerProvider;

  public ProjectEditViewModelFactory(Provider<Application> applicationProvider,
      Provider<EditorFragment> preferencesProvider, Provider<ApiPrefs> localStoreProvider,
      Provider<AnalyticsDispatcher> managerProvider) {
    this.applicationProvider = applicationProvider;
    this.preferencesProvider = preferencesProvider;
    this.localStoreProvider = localStoreProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public StyleViewModel get() {
    return newInstance(applicationProvider, preferencesProvider, localStoreProvider, managerProvider);
  }

  public static ProjectEditViewModelFactory create(Provider<Application> applicationProvider,
      Provider<EditorFragment> preferencesProvider, Provider<ApiPrefs> localStoreProvider,
      Provider<AnalyticsDispatcher> managerProvider) {
    return new ProjectEditViewModelFactory(applicationProvider, preferencesProvider, localStoreProvider, managerProvider);
  }

  public static StyleViewModel newInstance(Provider<Application> applicationProvider,
      Provider<EditorFragment> preferencesProvider, Provider<ApiPrefs> localStoreProvider,
      Provider<AnalyticsDispatcher> managerProvider) {
    // Only the Application is a constructor argument. The other values are assigned to the
    // instance after it is built.
    StyleViewModel instance = new StyleViewModel(applicationProvider.get());
    ProjectEditViewModelInjector.injectPreferences(instance, preferencesProvider.get());
    ProjectEditViewModelInjector.injectLocalStore(instance, localStoreProvider.get());
    ProjectEditViewModelInjector.injectManager(instance, managerProvider.get());
    // This stays after the three setters so that loadStyleInfos runs with styleRepository,
    // apiPrefs and analyticsExecutor already assigned. Calling it earlier would run it before
    // those fields are set.
    ProjectEditViewModelInjector.invokeSetup(instance);
    return instance;
  }
}
