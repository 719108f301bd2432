package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import unnamed.et5;

/**
 * Dagger factory. Each get() builds a new PermissionPreferences from the provided Context, and
 * nothing is cached between calls.
 */
public final class UploadStoreFactory implements Factory<PermissionPreferences> {
  private final et5<Context> contextProvider;

  public UploadStoreFactory(et5<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PermissionPreferences get() {
    return provide(contextProvider);
  }

  public static UploadStoreFactory create(et5<Context> contextProvider) {
    return new UploadStoreFactory(contextProvider);
  }

  public static PermissionPreferences provide(et5<Context> contextProvider) {
    return new PermissionPreferences(contextProvider.get());
  }
}
