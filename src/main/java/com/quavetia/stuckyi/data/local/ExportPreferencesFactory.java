/*
 * Dagger factory that creates ExportPreferences from the Context supplied by the injected
 * provider. get() delegates to the static provide(), and create() only wraps the provider.
 */
package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExportPreferencesFactory implements Factory<ExportPreferences> {
  private final Provider<Context> contextProvider;

  public ExportPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ExportPreferences get() {
    return provide(contextProvider);
  }

  public static ExportPreferencesFactory create(Provider<Context> contextProvider) {
    return new ExportPreferencesFactory(contextProvider);
  }

  public static ExportPreferences provide(Provider<Context> contextProvider) {
    // The provider is resolved on every call, and a new ExportPreferences is constructed each time
    // rather than reused.
    return new ExportPreferences(contextProvider.get());
  }
}
