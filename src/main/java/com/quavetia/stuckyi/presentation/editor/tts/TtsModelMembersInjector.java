package com.quavetia.stuckyi.presentation.editor.tts;

import com.quavetia.stuckyi.data.local.TooltipPreferences;

import dagger.MembersInjector;

public final class TtsModelMembersInjector implements MembersInjector<TtsUsageStore> {
  /**
   * TooltipPreferences is stored in the ttsPrefs field without checks.
   */
  public static void injectLocalStore(TtsUsageStore instance,
      TooltipPreferences tooltipPreferences) {
    instance.ttsPrefs = tooltipPreferences;
  }
}
