/*
 * Dagger factory for StatisticsHub: newInstance calls the no-argument constructor, then assigns a
 * LogServiceHolder and a StatisticsTracker through StatisticsHubMembersInjector. Each get() builds
 * a new hub and resolves both providers again.
 */
package com.quavetia.stuckyi.statistics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StatisticsHubFactory implements Factory<StatisticsHub> {
  private final Provider<LogServiceHolder> logService;

  private final Provider<StatisticsTracker> statsTracker;

  public StatisticsHubFactory(Provider<LogServiceHolder> logService,
      Provider<StatisticsTracker> statsTracker) {
    this.logService = logService;
    this.statsTracker = statsTracker;
  }

  @Override
  public StatisticsHub get() {
    return newInstance(logService, statsTracker);
  }

  public static StatisticsHubFactory create(Provider<LogServiceHolder> logService,
      Provider<StatisticsTracker> statsTracker) {
    return new StatisticsHubFactory(logService, statsTracker);
  }

  public static StatisticsHub newInstance(Provider<LogServiceHolder> logService,
      Provider<StatisticsTracker> statsTracker) {
    StatisticsHub instance = new StatisticsHub();
    // logService is resolved and assigned before statsTracker; if statsTracker.get() throws, the
    // instance is discarded with only logService set.
    StatisticsHubMembersInjector.injectLogService(instance, logService.get());
    StatisticsHubMembersInjector.injectStatsTracker(instance, statsTracker.get());
    return instance;
  }
}
