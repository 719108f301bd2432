package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import unnamed.et5;

/**
 * Dagger factory. Each get() builds a new ExportPreferences from the provided Context, and nothing
 * is cached between calls.
 */
public final class ExportStoreFactory implements Factory<ExportPreferences> {
  private final et5<Context> contextProvider;

  public ExportStoreFactory(et5<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ExportPreferences get() {
    return provide(contextProvider);
  }

  public static ExportStoreFactory create(et5<Context> contextProvider) {
    return new ExportStoreFactory(contextProvider);
  }

  public static ExportPreferences provide(et5<Context> contextProvider) {
    return new ExportPreferences(contextProvider.get());
  }
}
