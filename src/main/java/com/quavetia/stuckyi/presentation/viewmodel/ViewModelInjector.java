/*
 * Sets the analyticsExecutor field of a ResourceViewModel from an AnalyticsDispatcher provider,
 * resolving the provider once per injectMembers call.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class ViewModelInjector implements MembersInjector<ResourceViewModel> {
  private final Provider<AnalyticsDispatcher> managerProvider;

  public ViewModelInjector(Provider<AnalyticsDispatcher> managerProvider) {
    this.managerProvider = managerProvider;
  }

  @Override
  public void injectMembers(ResourceViewModel instance) {
    injectManager(instance, managerProvider.get());
  }

  public static ViewModelInjector create(Provider<AnalyticsDispatcher> managerProvider) {
    return new ViewModelInjector(managerProvider);
  }

  public static void injectManager(ResourceViewModel instance,
      AnalyticsDispatcher manager) {
    // This is a plain field write, and no method on the view model runs after it. A null
    // dispatcher is stored as is.
    instance.analyticsExecutor = manager;
  }
}
