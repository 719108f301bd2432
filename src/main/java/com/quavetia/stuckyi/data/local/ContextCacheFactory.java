/*
 * Dagger factory that builds a MosaicPrefs from a Context provider. Both get and newInstance
 * resolve the Context only at call time and return a new MosaicPrefs on every call, so no instance
 * is cached here.
 */
package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContextCacheFactory implements Factory<MosaicPrefs> {
  private final Provider<Context> contextProvider;

  public ContextCacheFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MosaicPrefs get() {
    return newInstance(contextProvider);
  }

  public static ContextCacheFactory create(Provider<Context> contextProvider) {
    return new ContextCacheFactory(contextProvider);
  }

  public static MosaicPrefs newInstance(Provider<Context> context) {
    return new MosaicPrefs(context.get());
  }
}
