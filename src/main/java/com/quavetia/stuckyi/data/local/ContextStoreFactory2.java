package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for SamplePrefs: each get() call builds a new instance from the Context the
 * provider supplies, through the static newInstance, and create wraps a context provider into this
 * factory.
 */
public final class ContextStoreFactory2 implements Factory<SamplePrefs> {
  private final Provider<Context> contextProvider;

  public ContextStoreFactory2(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static SamplePrefs newInstance(Provider<Context> contextProvider) {
    return new SamplePrefs(contextProvider.get());
  }

  @Override
  public SamplePrefs get() {
    return ContextStoreFactory2.newInstance(this.contextProvider);
  }

  public static ContextStoreFactory2 create(Provider<Context> contextProvider) {
    return new ContextStoreFactory2(contextProvider);
  }
}
