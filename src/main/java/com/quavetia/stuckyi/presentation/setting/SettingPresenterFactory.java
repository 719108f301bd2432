/*
 * Builds a SettingViewModel from three providers. The Application goes to the constructor, the
 * AnalyticsDispatcher and WaterMarkPrefs are assigned through SettingPresenterInjector's static
 * setters, and initPresenter runs last. get delegates to newInstance, so each get call builds a
 * new SettingViewModel and pulls one value from every provider.
 */
package com.quavetia.stuckyi.presentation.setting;

import android.app.Application;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import javax.inject.Provider;
import unnamed.WaterMarkPrefs;

public final class SettingPresenterFactory implements Factory<SettingViewModel> {
  private final Provider<Application> application;

  private final Provider<AnalyticsDispatcher> analyticsExecutor;

  private final Provider<WaterMarkPrefs> waterMarkPrefs;

  public SettingPresenterFactory(Provider<Application> application, Provider<AnalyticsDispatcher> analyticsExecutor, Provider<WaterMarkPrefs> waterMarkPrefs) {
    this.application = application;
    this.analyticsExecutor = analyticsExecutor;
    this.waterMarkPrefs = waterMarkPrefs;
  }

  @Override
  public SettingViewModel get() {
    return newInstance(application, analyticsExecutor, waterMarkPrefs);
  }

  public static SettingPresenterFactory create(Provider<Application> application, Provider<AnalyticsDispatcher> analyticsExecutor, Provider<WaterMarkPrefs> waterMarkPrefs) {
    return new SettingPresenterFactory(application, analyticsExecutor, waterMarkPrefs);
  }

  public static SettingViewModel newInstance(Provider<Application> application, Provider<AnalyticsDispatcher> analyticsExecutor, Provider<WaterMarkPrefs> waterMarkPrefs) {
    // Providers are read in the order application, analyticsExecutor, waterMarkPrefs, so the
    // constructor runs before either field is set.
    SettingViewModel instance = new SettingViewModel(application.get());
    SettingPresenterInjector.setRepository(instance, analyticsExecutor.get());
    SettingPresenterInjector.setAnalytics(instance, waterMarkPrefs.get());
    // initPresenter is called only after both setters, so it runs with analyticsExecutor and
    // waterMarkPrefs already assigned. Calling it earlier would run it before those fields hold
    // their values.
    SettingPresenterInjector.initPresenter(instance);
    return instance;
  }
}
