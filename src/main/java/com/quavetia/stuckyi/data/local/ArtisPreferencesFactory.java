/*
 * Dagger factory that supplies ArtisPreferences built from the injected Context provider. The
 * instance get() method and the static provide() share one construction path, and create() only
 * wraps the provider.
 */
package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArtisPreferencesFactory implements Factory<ArtisPreferences> {
  private final Provider<Context> contextProvider;

  public ArtisPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ArtisPreferences get() {
    return provide(contextProvider);
  }

  public static ArtisPreferencesFactory create(Provider<Context> contextProvider) {
    return new ArtisPreferencesFactory(contextProvider);
  }

  public static ArtisPreferences provide(Provider<Context> contextProvider) {
    // Each call asks the provider for a Context and constructs a new ArtisPreferences, so no
    // instance is kept here.
    return new ArtisPreferences(contextProvider.get());
  }
}
