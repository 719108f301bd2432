/*
 * Dagger factory that builds ApiPrefs from a Context taken from the injected provider. Both get()
 * and create()-built instances go through the static provide(), so there is one construction path.
 */
package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ApiPrefsFactory implements Factory<ApiPrefs> {
  private final Provider<Context> contextProvider;

  public ApiPrefsFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ApiPrefs get() {
    return provide(contextProvider);
  }

  public static ApiPrefsFactory create(Provider<Context> contextProvider) {
    return new ApiPrefsFactory(contextProvider);
  }

  public static ApiPrefs provide(Provider<Context> contextProvider) {
    // The provider is resolved on every call and a new ApiPrefs is built each time, so this
    // factory caches nothing.
    return new ApiPrefs(contextProvider.get());
  }
}
