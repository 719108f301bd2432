/*
 * Dagger factory that supplies TooltipPreferences constructed from the injected Context provider.
 * get() delegates to the static provide(), and create() only wraps the provider.
 */
package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TooltipPreferencesFactory implements Factory<TooltipPreferences> {
  private final Provider<Context> contextProvider;

  public TooltipPreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TooltipPreferences get() {
    return provide(contextProvider);
  }

  public static TooltipPreferencesFactory create(Provider<Context> contextProvider) {
    return new TooltipPreferencesFactory(contextProvider);
  }

  public static TooltipPreferences provide(Provider<Context> contextProvider) {
    // Each call fetches a Context from the provider again and returns a newly constructed
    // TooltipPreferences.
    return new TooltipPreferences(contextProvider.get());
  }
}
