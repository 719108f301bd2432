/*
 * Sets the schemeDispatcher field of a SchemeLauncherActivity to a SchemeRouter2. injectMembers
 * takes a new value from the provider on each call and passes it to the static injectScheme. Code
 * that already holds a router can call injectScheme directly.
 */
package com.quavetia.stuckyi.presentation.splash;

import javax.inject.Provider;

import com.quavetia.stuckyi.data.scheme.SchemeRouter2;

import dagger.MembersInjector;

public final class SchemeLauncherInjector implements MembersInjector<SchemeLauncherActivity> {
  private final Provider<SchemeRouter2> schemeProvider;

  public SchemeLauncherInjector(Provider<SchemeRouter2> schemeProvider) {
    this.schemeProvider = schemeProvider;
  }

  @Override
  public void injectMembers(SchemeLauncherActivity instance) {
    injectScheme(instance, schemeProvider.get());
  }

  public static SchemeLauncherInjector create(Provider<SchemeRouter2> schemeProvider) {
    return new SchemeLauncherInjector(schemeProvider);
  }

  public static void injectScheme(SchemeLauncherActivity instance, SchemeRouter2 scheme) {
    instance.schemeDispatcher = scheme;
  }
}
