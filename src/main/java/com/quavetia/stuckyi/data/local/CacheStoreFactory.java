package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import unnamed.et5;

/**
 * Dagger factory. Each get() builds a new EpidemicAccountPreferences from the provided Context,
 * and nothing is cached between calls.
 */
public final class CacheStoreFactory implements Factory<EpidemicAccountPreferences> {
  private final et5<Context> contextProvider;

  public CacheStoreFactory(et5<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EpidemicAccountPreferences get() {
    return provide(contextProvider);
  }

  public static CacheStoreFactory create(et5<Context> contextProvider) {
    return new CacheStoreFactory(contextProvider);
  }

  public static EpidemicAccountPreferences provide(et5<Context> contextProvider) {
    return new EpidemicAccountPreferences(contextProvider.get());
  }
}
