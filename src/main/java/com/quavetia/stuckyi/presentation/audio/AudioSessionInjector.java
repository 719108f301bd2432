package com.quavetia.stuckyi.presentation.audio;

import dagger.MembersInjector;
import javax.inject.Provider;

import unnamed.AnalyticsDispatcher;

public final class AudioSessionInjector implements MembersInjector<AudioFadeEditor> {
  private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;

  public AudioSessionInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider) {
    this.analyticsDispatcherProvider = analyticsDispatcherProvider;
  }

  @Override
  public void injectMembers(AudioFadeEditor instance) {
    injectSettings(instance, analyticsDispatcherProvider.get());
  }

    /**
     * The only member step for AudioFadeEditor; AudioSessionProvider calls it once per new editor.
     */
    public static void injectSettings(AudioFadeEditor audioFadeEditor, AnalyticsDispatcher analyticsDispatcher) {
        audioFadeEditor.analyticsExecutor = analyticsDispatcher;
    }
}
