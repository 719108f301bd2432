/*
 * Injects an existing HelpViewModel by resolving the UserAgentBuilder and AnalyticsDispatcher
 * providers and assigning them to deviceInfo and analyticsExecutor. It only assigns fields.
 * HelpPresenterFactory reuses its static setters for instances it builds.
 */
package com.quavetia.stuckyi.presentation.help;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.UserAgentBuilder;
import javax.inject.Provider;

public final class HelpPresenterMembersInjector implements MembersInjector<HelpViewModel> {

  @Override
  public void injectMembers(HelpViewModel instance) {
    injectAppData(instance, appDataProvider.get());
    // No method on the view model runs afterwards, so code that needs both fields can rely on them
    // only after injectMembers returns.
    injectBus(instance, busProvider.get());
  }

  public static void injectAppData(HelpViewModel instance, UserAgentBuilder appData) {
    instance.deviceInfo = appData;
  }

  public static void injectBus(HelpViewModel instance, AnalyticsDispatcher bus) {
    instance.analyticsExecutor = bus;
  }

  private final Provider<UserAgentBuilder> appDataProvider;

  private final Provider<AnalyticsDispatcher> busProvider;

  public HelpPresenterMembersInjector(
      Provider<UserAgentBuilder> appDataProvider, Provider<AnalyticsDispatcher> busProvider) {
    this.appDataProvider = appDataProvider;
    this.busProvider = busProvider;
  }
}
