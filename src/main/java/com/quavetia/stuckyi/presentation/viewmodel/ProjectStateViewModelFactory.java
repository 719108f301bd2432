/*
 * Builds an EditorViewModel2 from the Application and sets its analyticsExecutor through
 * ProjectStateViewModelInjector.injectManager. No init method follows.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;
import android.app.Application;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;

public final class ProjectStateViewModelFactory implements Factory<EditorViewModel2> {
  private final Provider<Application> applicationProvider;

  private final Provider<AnalyticsDispatcher> managerProvider;

  public ProjectStateViewModelFactory(Provider<Application> applicationProvider,
      Provider<AnalyticsDispatcher> managerProvider) {
    this.applicationProvider = applicationProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public EditorViewModel2 get() {
    // The providers are passed through, so each get() resolves both again and returns a new
    // instance.
    return newInstance(applicationProvider, managerProvider);
  }

  public static ProjectStateViewModelFactory create(Provider<Application> applicationProvider,
      Provider<AnalyticsDispatcher> managerProvider) {
    return new ProjectStateViewModelFactory(applicationProvider, managerProvider);
  }

  public static EditorViewModel2 newInstance(Provider<Application> applicationProvider,
      Provider<AnalyticsDispatcher> managerProvider) {
    // The Application goes to the constructor. The dispatcher can only be set once the instance
    // exists, so the constructor runs with analyticsExecutor not yet assigned.
    EditorViewModel2 instance = new EditorViewModel2(applicationProvider.get());
    ProjectStateViewModelInjector.injectManager(instance, managerProvider.get());
    return instance;
  }
}
