package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for CartoonPrefs: get() builds a new instance on every call from the Context the
 * provider returns, through the static newInstance, and create wraps a context provider into this
 * factory.
 */
public final class ContextCacheFactory2 implements Factory<CartoonPrefs> {
  private final Provider<Context> contextProvider;

  public ContextCacheFactory2(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static CartoonPrefs newInstance(Provider<Context> contextProvider) {
    return new CartoonPrefs(contextProvider.get());
  }

  @Override
  public CartoonPrefs get() {
    return ContextCacheFactory2.newInstance(this.contextProvider);
  }

  public static ContextCacheFactory2 create(Provider<Context> contextProvider) {
    return new ContextCacheFactory2(contextProvider);
  }
}
