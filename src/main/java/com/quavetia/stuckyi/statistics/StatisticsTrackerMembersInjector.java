/*
 * Static setter that assigns an AnalyticsDispatcher to StatisticsTracker.preferences;
 * injectMembers is empty, so only injectPreferences sets that field.
 */
package com.quavetia.stuckyi.statistics;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class StatisticsTrackerMembersInjector implements MembersInjector<StatisticsTracker> {
  @Override
  public void injectMembers(StatisticsTracker instance) {
  }

  public static void injectPreferences(StatisticsTracker instance,
      AnalyticsDispatcher preferences) {
    instance.preferences = preferences;
  }
}
