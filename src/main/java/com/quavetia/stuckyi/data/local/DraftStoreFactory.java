package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import unnamed.et5;

/**
 * Dagger factory. Each get() builds a new ArtisPreferences from the provided Context, and nothing
 * is cached between calls.
 */
public final class DraftStoreFactory implements Factory<ArtisPreferences> {
  private final et5<Context> contextProvider;

  public DraftStoreFactory(et5<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ArtisPreferences get() {
    return provide(contextProvider);
  }

  public static DraftStoreFactory create(et5<Context> contextProvider) {
    return new DraftStoreFactory(contextProvider);
  }

  public static ArtisPreferences provide(et5<Context> contextProvider) {
    return new ArtisPreferences(contextProvider.get());
  }
}
