/*
 * Dagger factory for EventReporter, which has a no-argument constructor; newInstance builds it and
 * then EventReporterMembersInjector assigns the ArtisPreferences from the provider to its store
 * field.
 */
package com.quavetia.stuckyi.statistics;

import com.quavetia.stuckyi.data.local.ArtisPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EventReporterFactory implements Factory<EventReporter> {
  private final Provider<ArtisPreferences> store;

  public EventReporterFactory(Provider<ArtisPreferences> store) {
    this.store = store;
  }

  @Override
  public EventReporter get() {
    return newInstance(store);
  }

  public static EventReporterFactory create(Provider<ArtisPreferences> store) {
    return new EventReporterFactory(store);
  }

  public static EventReporter newInstance(Provider<ArtisPreferences> store) {
    // The store field is still unassigned while this constructor runs.
    EventReporter instance = new EventReporter();
    EventReporterMembersInjector.injectStore(instance, store.get());
    return instance;
  }
}
