/*
 * Dagger factory that supplies PermissionPreferences constructed from the injected Context
 * provider. get() goes through the static provide(), so both paths build the object the same way,
 * and create() only wraps the provider.
 */
package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PermissionPreferencesFactory implements Factory<PermissionPreferences> {
  private final Provider<Context> contextProvider;

  public PermissionPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PermissionPreferences get() {
    return provide(contextProvider);
  }

  public static PermissionPreferencesFactory create(Provider<Context> contextProvider) {
    return new PermissionPreferencesFactory(contextProvider);
  }

  public static PermissionPreferences provide(Provider<Context> contextProvider) {
    // The provider is asked for a Context on every call, so each call yields a new
    // PermissionPreferences.
    return new PermissionPreferences(contextProvider.get());
  }
}
