package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory for SampleProjectPrefs: get() delegates to newInstance, which asks the provider
 * for a Context and builds a new SampleProjectPrefs each time, and create wraps a context provider
 * into this factory.
 */
public final class ContextSessionFactory implements Factory<SampleProjectPrefs> {
  private final Provider<Context> contextProvider;

  public ContextSessionFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static SampleProjectPrefs newInstance(Provider<Context> contextProvider) {
    return new SampleProjectPrefs(contextProvider.get());
  }

  @Override
  public SampleProjectPrefs get() {
    return ContextSessionFactory.newInstance(this.contextProvider);
  }

  public static ContextSessionFactory create(Provider<Context> contextProvider) {
    return new ContextSessionFactory(contextProvider);
  }
}
