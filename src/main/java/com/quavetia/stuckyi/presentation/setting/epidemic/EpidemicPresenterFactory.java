/*
 * Builds an EpidemicViewModel. The Application from its provider goes to the constructor, then the
 * AnalyticsDispatcher and AudioRepository are assigned through EpidemicPresenterInjector's static
 * setters. get delegates to newInstance, so each call constructs a new instance and reads every
 * provider once.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic;

import android.app.Application;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import unnamed.AudioRepository;
import javax.inject.Provider;

public final class EpidemicPresenterFactory implements Factory<EpidemicViewModel> {
  private final Provider<Application> application;

  private final Provider<AnalyticsDispatcher> analyticsExecutor;

  private final Provider<AudioRepository> audioRepository;

  public EpidemicPresenterFactory(Provider<Application> application, Provider<AnalyticsDispatcher> analyticsExecutor, Provider<AudioRepository> audioRepository) {
    this.application = application;
    this.analyticsExecutor = analyticsExecutor;
    this.audioRepository = audioRepository;
  }

  @Override
  public EpidemicViewModel get() {
    return newInstance(application, analyticsExecutor, audioRepository);
  }

  public static EpidemicPresenterFactory create(Provider<Application> application, Provider<AnalyticsDispatcher> analyticsExecutor, Provider<AudioRepository> audioRepository) {
    return new EpidemicPresenterFactory(application, analyticsExecutor, audioRepository);
  }

  /**
   * Takes providers, not values, and calls get on each exactly once: application first, then
   * analyticsExecutor, then audioRepository. No init call follows the setters, so the instance is
   * returned straight after the second assignment.
   */
  public static EpidemicViewModel newInstance(Provider<Application> application, Provider<AnalyticsDispatcher> analyticsExecutor, Provider<AudioRepository> audioRepository) {
    EpidemicViewModel instance = new EpidemicViewModel(application.get());
    EpidemicPresenterInjector.injectAnalyticsExecutor(instance, analyticsExecutor.get());
    EpidemicPresenterInjector.injectAudioRepository(instance, audioRepository.get());
    return instance;
  }
}
