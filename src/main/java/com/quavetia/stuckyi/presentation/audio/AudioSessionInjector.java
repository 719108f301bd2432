package com.quavetia.stuckyi.presentation.audio;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class AudioSessionInjector implements MembersInjector<AudioFadeEditor> {
    /**
     * The only member step for AudioFadeEditor; AudioSessionProvider calls it once per new editor.
     */
    public static void injectSettings(AudioFadeEditor audioFadeEditor, AnalyticsDispatcher analyticsDispatcher) {
        audioFadeEditor.analyticsExecutor = analyticsDispatcher;
    }
}
