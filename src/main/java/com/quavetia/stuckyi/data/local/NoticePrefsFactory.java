/*
 * Dagger factory that builds NoticePrefs from the Context given by the injected provider. The
 * instance get() and the static provide() share one construction path, and create() only wraps the
 * provider.
 */
package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NoticePrefsFactory implements Factory<NoticePrefs> {
  private final Provider<Context> contextProvider;

  public NoticePrefsFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NoticePrefs get() {
    return provide(contextProvider);
  }

  public static NoticePrefsFactory create(Provider<Context> contextProvider) {
    return new NoticePrefsFactory(contextProvider);
  }

  public static NoticePrefs provide(Provider<Context> contextProvider) {
    // Each call fetches a Context from the provider and returns a newly built NoticePrefs.
    return new NoticePrefs(contextProvider.get());
  }
}
