package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for FavoritePrefs: every get() call creates a fresh instance from the provider's
 * current Context through newInstance, and create wraps a given context provider into a new
 * factory.
 */
public final class ContextPrefsFactory implements Factory<FavoritePrefs> {
  private final Provider<Context> contextProvider;

  public ContextPrefsFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static FavoritePrefs newInstance(Provider<Context> contextProvider) {
    return new FavoritePrefs(contextProvider.get());
  }

  @Override
  public FavoritePrefs get() {
    return ContextPrefsFactory.newInstance(this.contextProvider);
  }

  public static ContextPrefsFactory create(Provider<Context> contextProvider) {
    return new ContextPrefsFactory(contextProvider);
  }
}
