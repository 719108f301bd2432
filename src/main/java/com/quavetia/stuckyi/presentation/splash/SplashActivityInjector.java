package com.quavetia.stuckyi.presentation.splash;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.UserAgentBuilder;

/**
 * Each method writes one field chosen by type, not by parameter name. For example, navigator is
 * stored in stuckyiDeviceInfo.
 */
public final class SplashActivityInjector implements MembersInjector<SplashActivity> {
  public static void injectHelper(SplashActivity instance, AnalyticsDispatcher helper) {
    instance.analyticsExecutor = helper;
  }

  public static void injectViewModel(SplashActivity instance, SplashViewModel viewModel) {
    instance.splashViewModel = viewModel;
  }

  public static void injectNavigator(SplashActivity instance, UserAgentBuilder navigator) {
    instance.stuckyiDeviceInfo = navigator;
  }
}
