/*
 * Sets two fields on an existing FeedbackViewModel: setRepository writes the AnalyticsDispatcher
 * to analyticsExecutor, and setAnalytics writes the UserAgentBuilder to stuckyiDeviceInfo.
 * injectMembers pulls one value from each provider per call. SettingViewModelFactory calls the
 * same static setters right after construction, so both paths leave the same two fields set.
 */
package com.quavetia.stuckyi.presentation.setting;

import javax.inject.Provider;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.UserAgentBuilder;

public final class SettingViewModelInjector implements MembersInjector<FeedbackViewModel> {
  private final Provider<AnalyticsDispatcher> repositoryProvider;
  private final Provider<UserAgentBuilder> analyticsProvider;

  public SettingViewModelInjector(Provider<AnalyticsDispatcher> repositoryProvider, Provider<UserAgentBuilder> analyticsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(FeedbackViewModel instance) {
    setRepository(instance, repositoryProvider.get());
    setAnalytics(instance, analyticsProvider.get());
  }

  public static SettingViewModelInjector create(Provider<AnalyticsDispatcher> repositoryProvider, Provider<UserAgentBuilder> analyticsProvider) {
    return new SettingViewModelInjector(repositoryProvider, analyticsProvider);
  }

  public static void setRepository(FeedbackViewModel instance, AnalyticsDispatcher repository) {
    instance.analyticsExecutor = repository;
  }

  public static void setAnalytics(FeedbackViewModel instance, UserAgentBuilder analytics) {
    // The setter name and field name differ: the UserAgentBuilder ends up in stuckyiDeviceInfo.
    instance.stuckyiDeviceInfo = analytics;
  }
}
