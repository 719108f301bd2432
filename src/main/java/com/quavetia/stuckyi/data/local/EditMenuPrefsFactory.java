/*
 * Dagger factory that creates EditMenuPrefs from the Context given by the injected provider. get()
 * and the static provide() share one construction path, and create() only wraps the provider.
 */
package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditMenuPrefsFactory implements Factory<EditMenuPrefs> {
  private final Provider<Context> contextProvider;

  public EditMenuPrefsFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EditMenuPrefs get() {
    return provide(contextProvider);
  }

  public static EditMenuPrefsFactory create(Provider<Context> contextProvider) {
    return new EditMenuPrefsFactory(contextProvider);
  }

  public static EditMenuPrefs provide(Provider<Context> contextProvider) {
    // The provider is asked for a Context on every call, so each call returns a newly built
    // EditMenuPrefs.
    return new EditMenuPrefs(contextProvider.get());
  }
}
