package com.quavetia.stuckyi.presentation.viewmodel;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class ViewModelInjector implements MembersInjector<ResourceViewModel> {
  public static void injectManager(ResourceViewModel instance,
      AnalyticsDispatcher manager) {
    // Writes analyticsExecutor directly, so the field must stay visible within this package.
    instance.analyticsExecutor = manager;
  }
}
