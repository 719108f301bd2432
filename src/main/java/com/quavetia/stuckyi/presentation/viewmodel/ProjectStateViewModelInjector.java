/*
 * Sets the analyticsExecutor field of an EditorViewModel2 from an AnalyticsDispatcher provider.
 * ProjectStateViewModelFactory also uses the static injectManager after construction.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class ProjectStateViewModelInjector implements MembersInjector<EditorViewModel2> {
  private final Provider<AnalyticsDispatcher> managerProvider;

  public ProjectStateViewModelInjector(Provider<AnalyticsDispatcher> managerProvider) {
    this.managerProvider = managerProvider;
  }

  @Override
  public void injectMembers(EditorViewModel2 instance) {
    injectManager(instance, managerProvider.get());
  }

  public static ProjectStateViewModelInjector create(Provider<AnalyticsDispatcher> managerProvider) {
    return new ProjectStateViewModelInjector(managerProvider);
  }

  public static void injectManager(EditorViewModel2 instance,
      AnalyticsDispatcher manager) {
    // This is a plain field write with no null check, and calling it again replaces the earlier
    // dispatcher.
    instance.analyticsExecutor = manager;
  }
}
