/*
 * Creates HelpViewModel instances with the no-argument constructor, then assigns deviceInfo and
 * analyticsExecutor through HelpPresenterMembersInjector's static setters. get() and newInstance
 * share this path, and create only wraps the constructor. Unlike AdjustPresenterFactory, it calls
 * no initialisation method after the fields are set.
 */
package com.quavetia.stuckyi.presentation.help;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import unnamed.UserAgentBuilder;
import javax.inject.Provider;

public final class HelpPresenterFactory implements Factory<HelpViewModel> {
  private final Provider<UserAgentBuilder> appDataProvider;

  private final Provider<AnalyticsDispatcher> busProvider;

  public HelpPresenterFactory(
      Provider<UserAgentBuilder> appDataProvider, Provider<AnalyticsDispatcher> busProvider) {
    this.appDataProvider = appDataProvider;
    this.busProvider = busProvider;
  }

  @Override
  public HelpViewModel get() {
    return newInstance(appDataProvider, busProvider);
  }

  public static HelpPresenterFactory create(
      Provider<UserAgentBuilder> appDataProvider, Provider<AnalyticsDispatcher> busProvider) {
    return new HelpPresenterFactory(appDataProvider, busProvider);
  }

  public static HelpViewModel newInstance(
      Provider<UserAgentBuilder> appDataProvider, Provider<AnalyticsDispatcher> busProvider) {
    // The constructor runs before either setter, so it cannot see the UserAgentBuilder or the
    // AnalyticsDispatcher.
    HelpViewModel instance = new HelpViewModel();
    HelpPresenterMembersInjector.injectAppData(instance, appDataProvider.get());
    HelpPresenterMembersInjector.injectBus(instance, busProvider.get());
    return instance;
  }
}
