package com.quavetia.stuckyi.presentation.help;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.UserAgentBuilder;
import unnamed.et5;

/**
 * Assigns appData and bus and calls nothing on the instance, matching what
 * HelpPresenterFactory.newInstance does.
 */
public final class HelpPresenterMembersInjector implements MembersInjector<HelpViewModel> {

  @Override
  public void injectMembers(HelpViewModel instance) {
    injectAppData(instance, appDataProvider.get());
    injectBus(instance, busProvider.get());
  }

  public static void injectAppData(HelpViewModel instance, UserAgentBuilder appData) {
    instance.appData = appData;
  }

  public static void injectBus(HelpViewModel instance, AnalyticsDispatcher bus) {
    instance.bus = bus;
  }

  private final et5<UserAgentBuilder> appDataProvider;

  private final et5<AnalyticsDispatcher> busProvider;

  public HelpPresenterMembersInjector(
      et5<UserAgentBuilder> appDataProvider, et5<AnalyticsDispatcher> busProvider) {
    this.appDataProvider = appDataProvider;
    this.busProvider = busProvider;
  }
}
