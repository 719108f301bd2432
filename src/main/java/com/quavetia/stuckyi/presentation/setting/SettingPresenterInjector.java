package com.quavetia.stuckyi.presentation.setting;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.WaterMarkPrefs;

/**
 * setRepository fills analyticsExecutor and setAnalytics fills waterMarkPrefs. The factory calls
 * initPresenter only after both are set.
 */
public final class SettingPresenterInjector implements MembersInjector<SettingViewModel> {
  public static void setRepository(SettingViewModel instance, AnalyticsDispatcher repository) {
    instance.analyticsExecutor = repository;
  }

  public static void initPresenter(SettingViewModel instance) {
    instance.initPresenter();
  }

  public static void setAnalytics(SettingViewModel instance, WaterMarkPrefs analytics) {
    instance.waterMarkPrefs = analytics;
  }
}
