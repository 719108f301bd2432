/*
 * Dagger factory that builds a NewContentPrefs from a Context provider. Both get and newInstance
 * resolve the Context only at call time and return a new NewContentPrefs on every call, so no
 * instance is cached here.
 */
package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContextStoreFactory implements Factory<NewContentPrefs> {
  private final Provider<Context> contextProvider;

  public ContextStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NewContentPrefs get() {
    return newInstance(contextProvider);
  }

  public static ContextStoreFactory create(Provider<Context> contextProvider) {
    return new ContextStoreFactory(contextProvider);
  }

  public static NewContentPrefs newInstance(Provider<Context> context) {
    return new NewContentPrefs(context.get());
  }
}
