package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import unnamed.et5;

/**
 * Dagger factory. Each get() builds a new TooltipPreferences from the provided Context, and
 * nothing is cached between calls.
 */
public final class ProjectStoreFactory implements Factory<TooltipPreferences> {
  private final et5<Context> contextProvider;

  public ProjectStoreFactory(et5<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TooltipPreferences get() {
    return provide(contextProvider);
  }

  public static ProjectStoreFactory create(et5<Context> contextProvider) {
    return new ProjectStoreFactory(contextProvider);
  }

  public static TooltipPreferences provide(et5<Context> contextProvider) {
    return new TooltipPreferences(contextProvider.get());
  }
}
