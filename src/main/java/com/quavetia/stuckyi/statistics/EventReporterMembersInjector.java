/*
 * Holds the static setter that writes ArtisPreferences into EventReporter.store; injectMembers is
 * empty, so only injectStore assigns that field.
 */
package com.quavetia.stuckyi.statistics;

import com.quavetia.stuckyi.data.local.ArtisPreferences;

import dagger.MembersInjector;

public final class EventReporterMembersInjector implements MembersInjector<EventReporter> {
  @Override
  public void injectMembers(EventReporter instance) {
  }

  public static void injectStore(EventReporter instance, ArtisPreferences preferences) {
    instance.store = preferences;
  }
}
