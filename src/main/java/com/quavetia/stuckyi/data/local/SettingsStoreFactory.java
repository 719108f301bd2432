package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import unnamed.et5;

/**
 * Dagger factory. Each get() builds a new ApiPrefs from the provided Context, and nothing is
 * cached between calls.
 */
public final class SettingsStoreFactory implements Factory<ApiPrefs> {
  private final et5<Context> contextProvider;

  public SettingsStoreFactory(et5<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ApiPrefs get() {
    return provide(contextProvider);
  }

  public static SettingsStoreFactory create(et5<Context> contextProvider) {
    return new SettingsStoreFactory(contextProvider);
  }

  public static ApiPrefs provide(et5<Context> contextProvider) {
    return new ApiPrefs(contextProvider.get());
  }
}
