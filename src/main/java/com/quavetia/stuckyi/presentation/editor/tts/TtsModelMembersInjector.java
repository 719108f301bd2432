/*
 * Sets the TooltipPreferences of a TtsUsageStore. injectMembers reads the provider once, and
 * injectLocalStore writes the value to ttsPrefs. TtsModelFactory also calls that setter after
 * construction.
 */
package com.quavetia.stuckyi.presentation.editor.tts;

import com.quavetia.stuckyi.data.local.TooltipPreferences;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class TtsModelMembersInjector implements MembersInjector<TtsUsageStore> {
  private final Provider<TooltipPreferences> tooltipPreferencesProvider;

  public TtsModelMembersInjector(Provider<TooltipPreferences> tooltipPreferencesProvider) {
    this.tooltipPreferencesProvider = tooltipPreferencesProvider;
  }

  @Override
  public void injectMembers(TtsUsageStore instance) {
    injectLocalStore(instance, tooltipPreferencesProvider.get());
  }

  public static void injectLocalStore(TtsUsageStore instance,
      TooltipPreferences tooltipPreferences) {
    // No null check, so the value is stored as given.
    instance.ttsPrefs = tooltipPreferences;
  }
}
