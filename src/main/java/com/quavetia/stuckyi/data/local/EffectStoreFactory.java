package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import unnamed.et5;

/**
 * Dagger factory. Each get() builds a new NoticePrefs from the provided Context, and nothing is
 * cached between calls.
 */
public final class EffectStoreFactory implements Factory<NoticePrefs> {
  private final et5<Context> contextProvider;

  public EffectStoreFactory(et5<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NoticePrefs get() {
    return provide(contextProvider);
  }

  public static EffectStoreFactory create(et5<Context> contextProvider) {
    return new EffectStoreFactory(contextProvider);
  }

  public static NoticePrefs provide(et5<Context> contextProvider) {
    return new NoticePrefs(contextProvider.get());
  }
}
