/*
 * Builds TtsUsageStore instances. newInstance creates one with the no-argument constructor and
 * then sets its TooltipPreferences through TtsModelMembersInjector.injectLocalStore.
 */
package com.quavetia.stuckyi.presentation.editor.tts;

import javax.inject.Provider;
import com.quavetia.stuckyi.data.local.TooltipPreferences;

import dagger.internal.Factory;


public final class TtsModelFactory implements Factory<TtsUsageStore> {
  private final Provider<TooltipPreferences> localRepositoryProvider;

  public TtsModelFactory(Provider<TooltipPreferences> localRepositoryProvider) {
    this.localRepositoryProvider = localRepositoryProvider;
  }

  @Override
  public TtsUsageStore get() {
    return newInstance(localRepositoryProvider);
  }

  public static TtsModelFactory create(Provider<TooltipPreferences> localRepositoryProvider) {
    return new TtsModelFactory(localRepositoryProvider);
  }

  public static TtsUsageStore newInstance(Provider<TooltipPreferences> localRepositoryProvider) {
    // The preferences field is unset while the constructor runs and is filled only on the next
    // line, so the constructor must not read it.
    TtsUsageStore instance = new TtsUsageStore();
    TtsModelMembersInjector.injectLocalStore(instance, localRepositoryProvider.get());
    return instance;
  }
}
