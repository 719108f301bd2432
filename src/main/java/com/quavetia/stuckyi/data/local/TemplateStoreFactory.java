package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import unnamed.et5;

/**
 * Dagger factory. Each get() builds a new EditMenuPrefs from the provided Context, and nothing is
 * cached between calls.
 */
public final class TemplateStoreFactory implements Factory<EditMenuPrefs> {
  private final et5<Context> contextProvider;

  public TemplateStoreFactory(et5<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EditMenuPrefs get() {
    return provide(contextProvider);
  }

  public static TemplateStoreFactory create(et5<Context> contextProvider) {
    return new TemplateStoreFactory(contextProvider);
  }

  public static EditMenuPrefs provide(et5<Context> contextProvider) {
    return new EditMenuPrefs(contextProvider.get());
  }
}
