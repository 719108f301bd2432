/*
 * Dagger factory for StatisticsTracker: newInstance calls the no-argument constructor and then,
 * through StatisticsTrackerMembersInjector, stores the AnalyticsDispatcher from the provider in
 * the preferences field.
 */
package com.quavetia.stuckyi.statistics;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import javax.inject.Provider;

public final class StatisticsTrackerFactory implements Factory<StatisticsTracker> {
  private final Provider<AnalyticsDispatcher> preferences;

  public StatisticsTrackerFactory(Provider<AnalyticsDispatcher> preferences) {
    this.preferences = preferences;
  }

  @Override
  public StatisticsTracker get() {
    // No instance is cached, so each call builds a new tracker and resolves the provider again.
    return newInstance(preferences);
  }

  public static StatisticsTrackerFactory create(Provider<AnalyticsDispatcher> preferences) {
    return new StatisticsTrackerFactory(preferences);
  }

  public static StatisticsTracker newInstance(Provider<AnalyticsDispatcher> preferences) {
    StatisticsTracker instance = new StatisticsTracker();
    StatisticsTrackerMembersInjector.injectPreferences(instance, preferences.get());
    return instance;
  }
}
