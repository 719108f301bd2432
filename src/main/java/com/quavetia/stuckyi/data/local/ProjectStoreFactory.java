package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory. Each get() builds a new TooltipPreferences from the provided Context, and
 * nothing is cached between calls.
 */
public final class ProjectStoreFactory implements Factory<TooltipPreferences> {
  private final Provider<Context> contextProvider;

  public ProjectStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TooltipPreferences get() {
    return provide(contextProvider);
  }

  public static ProjectStoreFactory create(Provider<Context> contextProvider) {
    return new ProjectStoreFactory(contextProvider);
  }

  public static TooltipPreferences provide(Provider<Context> contextProvider) {
    return new TooltipPreferences(contextProvider.get());
  }
}
