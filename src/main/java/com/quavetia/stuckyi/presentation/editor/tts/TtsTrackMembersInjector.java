/*
 * Gives a TtsInfoDialog its analytics dispatcher. injectMembers asks the provider once, and
 * injectManager stores the result in the dialog's analyticsExecutor field.
 */
package com.quavetia.stuckyi.presentation.editor.tts;

import javax.inject.Provider;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class TtsTrackMembersInjector implements MembersInjector<TtsInfoDialog> {
  private final Provider<AnalyticsDispatcher> analyticsExecutorProvider;

  public TtsTrackMembersInjector(Provider<AnalyticsDispatcher> analyticsExecutorProvider) {
    this.analyticsExecutorProvider = analyticsExecutorProvider;
  }

  @Override
  public void injectMembers(TtsInfoDialog instance) {
    injectManager(instance, analyticsExecutorProvider.get());
  }

  public static TtsTrackMembersInjector create(Provider<AnalyticsDispatcher> analyticsExecutorProvider) {
    return new TtsTrackMembersInjector(analyticsExecutorProvider);
  }

  public static void injectManager(TtsInfoDialog instance, AnalyticsDispatcher analyticsExecutor) {
    // Plain assignment, so calling it again replaces the dispatcher, and null is stored without
    // complaint.
    instance.analyticsExecutor = analyticsExecutor;
  }
}
