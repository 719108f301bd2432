package com.quavetia.stuckyi.presentation.viewmodel;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class ProjectStateViewModelInjector implements MembersInjector<EditorViewModel2> {
  public static void injectManager(EditorViewModel2 instance,
      AnalyticsDispatcher manager) {
    // Writes analyticsExecutor directly, so the field must stay visible within this package.
    instance.analyticsExecutor = manager;
  }
}
