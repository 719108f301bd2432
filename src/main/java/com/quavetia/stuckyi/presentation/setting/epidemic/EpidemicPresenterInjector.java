/*
 * Writes two fields of an existing EpidemicViewModel, analyticsExecutor and audioRepository, each
 * from its own provider. injectMembers reads both providers once per call and goes through the
 * static setters. EpidemicPresenterFactory calls those same setters when it constructs an
 * instance, so both paths set the same fields.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic;

import javax.inject.Provider;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.AudioRepository;

public final class EpidemicPresenterInjector implements MembersInjector<EpidemicViewModel> {
  private final Provider<AnalyticsDispatcher> analyticsExecutorProvider;
  private final Provider<AudioRepository> audioRepositoryProvider;

  public EpidemicPresenterInjector(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<AudioRepository> audioRepositoryProvider) {
    this.analyticsExecutorProvider = analyticsExecutorProvider;
    this.audioRepositoryProvider = audioRepositoryProvider;
  }

  @Override
  public void injectMembers(EpidemicViewModel instance) {
    injectAnalyticsExecutor(instance, analyticsExecutorProvider.get());
    injectAudioRepository(instance, audioRepositoryProvider.get());
  }

  public static EpidemicPresenterInjector create(Provider<AnalyticsDispatcher> analyticsExecutorProvider, Provider<AudioRepository> audioRepositoryProvider) {
    return new EpidemicPresenterInjector(analyticsExecutorProvider, audioRepositoryProvider);
  }

  /**
   * The static setters store the argument as given, with no null check, and overwrite any earlier
   * value on repeated injection.
   */
  public static void injectAnalyticsExecutor(EpidemicViewModel instance,
      AnalyticsDispatcher analyticsExecutor) {
    instance.analyticsExecutor = analyticsExecutor;
  }

  public static void injectAudioRepository(EpidemicViewModel instance,
      AudioRepository audioRepository) {
    instance.audioRepository = audioRepository;
  }
}
