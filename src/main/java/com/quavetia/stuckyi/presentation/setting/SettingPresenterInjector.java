/*
 * Fills a SettingViewModel that already exists. setRepository stores the AnalyticsDispatcher in
 * analyticsExecutor, setAnalytics stores the WaterMarkPrefs in waterMarkPrefs, and initPresenter
 * then calls the view model's own initPresenter. SettingPresenterFactory reuses these static
 * methods in the same order when it constructs an instance.
 */
package com.quavetia.stuckyi.presentation.setting;

import javax.inject.Provider;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.WaterMarkPrefs;

public final class SettingPresenterInjector implements MembersInjector<SettingViewModel> {
  private final Provider<AnalyticsDispatcher> repositoryProvider;
  private final Provider<WaterMarkPrefs> analyticsProvider;

  public SettingPresenterInjector(Provider<AnalyticsDispatcher> repositoryProvider, Provider<WaterMarkPrefs> analyticsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(SettingViewModel instance) {
    setRepository(instance, repositoryProvider.get());
    setAnalytics(instance, analyticsProvider.get());
    // Runs last so the view model's initPresenter sees both injected fields. Each injectMembers
    // call runs it again on the same instance.
    initPresenter(instance);
  }

  public static SettingPresenterInjector create(Provider<AnalyticsDispatcher> repositoryProvider, Provider<WaterMarkPrefs> analyticsProvider) {
    return new SettingPresenterInjector(repositoryProvider, analyticsProvider);
  }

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
