/*
 * Builds a FeedbackViewModel from three providers. The Application is passed to the constructor,
 * and the AnalyticsDispatcher and UserAgentBuilder are assigned through SettingViewModelInjector's
 * static setters. get delegates to newInstance, so every get constructs a fresh instance and calls
 * get once on each provider.
 */
package com.quavetia.stuckyi.presentation.setting;

import android.app.Application;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import javax.inject.Provider;
import unnamed.UserAgentBuilder;

public final class SettingViewModelFactory implements Factory<FeedbackViewModel> {
  private final Provider<Application> application;

  private final Provider<AnalyticsDispatcher> analyticsExecutor;

  private final Provider<UserAgentBuilder> stuckyiDeviceInfo;

  public SettingViewModelFactory(Provider<Application> application, Provider<AnalyticsDispatcher> analyticsExecutor, Provider<UserAgentBuilder> stuckyiDeviceInfo) {
    this.application = application;
    this.analyticsExecutor = analyticsExecutor;
    this.stuckyiDeviceInfo = stuckyiDeviceInfo;
  }

  @Override
  public FeedbackViewModel get() {
    return newInstance(application, analyticsExecutor, stuckyiDeviceInfo);
  }

  public static SettingViewModelFactory create(Provider<Application> application, Provider<AnalyticsDispatcher> analyticsExecutor, Provider<UserAgentBuilder> stuckyiDeviceInfo) {
    return new SettingViewModelFactory(application, analyticsExecutor, stuckyiDeviceInfo);
  }

  public static FeedbackViewModel newInstance(Provider<Application> application, Provider<AnalyticsDispatcher> analyticsExecutor, Provider<UserAgentBuilder> stuckyiDeviceInfo) {
    // Providers are read in the order application, analyticsExecutor, stuckyiDeviceInfo. No init
    // step follows the setters, unlike SettingPresenterFactory, so the instance is returned as
    // soon as both fields are written.
    FeedbackViewModel instance = new FeedbackViewModel(application.get());
    SettingViewModelInjector.setRepository(instance, analyticsExecutor.get());
    SettingViewModelInjector.setAnalytics(instance, stuckyiDeviceInfo.get());
    return instance;
  }
}
