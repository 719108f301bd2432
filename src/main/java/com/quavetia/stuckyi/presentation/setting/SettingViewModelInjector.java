package com.quavetia.stuckyi.presentation.setting;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.UserAgentBuilder;

/**
 * Static field setters with no null check: setRepository fills analyticsExecutor and setAnalytics
 * fills stuckyiDeviceInfo.
 */
public final class SettingViewModelInjector implements MembersInjector<FeedbackViewModel> {
  public static void setRepository(FeedbackViewModel instance, AnalyticsDispatcher repository) {
    instance.analyticsExecutor = repository;
  }

  public static void setAnalytics(FeedbackViewModel instance, UserAgentBuilder analytics) {
    instance.stuckyiDeviceInfo = analytics;
  }
}
