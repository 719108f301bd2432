/*
 * Dagger factory that supplies EpidemicAccountPreferences built from the injected Context
 * provider. The instance get() and the static provide() share one construction path, and create()
 * only wraps the provider.
 */
package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EpidemicAccountPreferencesFactory implements Factory<EpidemicAccountPreferences> {
  private final Provider<Context> contextProvider;

  public EpidemicAccountPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EpidemicAccountPreferences get() {
    return provide(contextProvider);
  }

  public static EpidemicAccountPreferencesFactory create(Provider<Context> contextProvider) {
    return new EpidemicAccountPreferencesFactory(contextProvider);
  }

  public static EpidemicAccountPreferences provide(Provider<Context> contextProvider) {
    // Each call resolves the provider again and constructs a new EpidemicAccountPreferences, so
    // nothing is cached.
    return new EpidemicAccountPreferences(contextProvider.get());
  }
}
