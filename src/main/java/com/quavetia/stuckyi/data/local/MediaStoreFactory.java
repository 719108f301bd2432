package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import unnamed.et5;

/**
 * Dagger factory. Each get() builds a new TemplatePreferences from the provided Context, and
 * nothing is cached between calls.
 */
public final class MediaStoreFactory implements Factory<TemplatePreferences> {
  private final et5<Context> contextProvider;

  public MediaStoreFactory(et5<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TemplatePreferences get() {
    return provide(contextProvider);
  }

  public static MediaStoreFactory create(et5<Context> contextProvider) {
    return new MediaStoreFactory(contextProvider);
  }

  public static TemplatePreferences provide(et5<Context> contextProvider) {
    return new TemplatePreferences(contextProvider.get());
  }
}
