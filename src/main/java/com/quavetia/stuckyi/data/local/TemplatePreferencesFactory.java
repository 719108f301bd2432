/*
 * Dagger factory that builds TemplatePreferences from the Context supplied by the injected
 * provider. The instance get() and the static provide() share one construction path, and create()
 * only wraps the provider.
 */
package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TemplatePreferencesFactory implements Factory<TemplatePreferences> {
  private final Provider<Context> contextProvider;

  public TemplatePreferencesFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TemplatePreferences get() {
    return provide(contextProvider);
  }

  public static TemplatePreferencesFactory create(Provider<Context> contextProvider) {
    return new TemplatePreferencesFactory(contextProvider);
  }

  public static TemplatePreferences provide(Provider<Context> contextProvider) {
    // The provider is resolved on every call and a new TemplatePreferences is built each time, so
    // this factory holds no instance.
    return new TemplatePreferences(contextProvider.get());
  }
}
