package com.quavetia.stuckyi.presentation.setting.epidemic;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.AudioRepository;

/**
 * Plain field setters for EpidemicViewModel. Each method name matches the field it fills, and
 * nothing is checked.
 */
public final class EpidemicPresenterInjector implements MembersInjector<EpidemicViewModel> {
  public static void injectAnalyticsExecutor(EpidemicViewModel instance,
      AnalyticsDispatcher analyticsExecutor) {
    instance.analyticsExecutor = analyticsExecutor;
  }

  public static void injectAudioRepository(EpidemicViewModel instance,
      AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }
}
