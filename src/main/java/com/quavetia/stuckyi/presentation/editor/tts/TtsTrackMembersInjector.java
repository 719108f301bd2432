package com.quavetia.stuckyi.presentation.editor.tts;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

/**
 * Sets the analyticsExecutor field on TtsInfoDialog. The value is stored without checks.
 */
public final class TtsTrackMembersInjector implements MembersInjector<TtsInfoDialog> {
  public static void injectManager(TtsInfoDialog instance, AnalyticsDispatcher analyticsExecutor) {
    instance.analyticsExecutor = analyticsExecutor;
  }
}
