package com.quavetia.stuckyi.presentation.splash;

import com.quavetia.stuckyi.data.scheme.SchemeRouter2;

import dagger.MembersInjector;

public final class SchemeLauncherInjector implements MembersInjector<SchemeLauncherActivity> {
  /**
   * Direct field write from this class, so schemeDispatcher must not be private.
   */
  public static void injectScheme(SchemeLauncherActivity instance, SchemeRouter2 scheme) {
    instance.schemeDispatcher = scheme;
  }
}
