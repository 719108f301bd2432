/*
 * Static setters that write StatisticsHub.statsTracker and StatisticsHub.logService; injectMembers
 * is empty, so StatisticsHubFactory.newInstance calls both setters itself.
 */
package com.quavetia.stuckyi.statistics;

import dagger.MembersInjector;

public final class StatisticsHubMembersInjector implements MembersInjector<StatisticsHub> {
  @Override
  public void injectMembers(StatisticsHub instance) {
  }

  public static void injectStatsTracker(StatisticsHub instance, StatisticsTracker statsTracker) {
    instance.statsTracker = statsTracker;
  }

  public static void injectLogService(StatisticsHub instance, LogServiceHolder logService) {
    instance.logService = logService;
  }
}
