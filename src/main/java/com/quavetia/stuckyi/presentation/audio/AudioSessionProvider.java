package com.quavetia.stuckyi.presentation.audio;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import unnamed.et5;

public final class AudioSessionProvider implements Factory<AudioFadeEditor> {
    private final et5<AnalyticsDispatcher> analyticsDispatcherProvider;

    public AudioSessionProvider(et5<AnalyticsDispatcher> provider) {
        this.analyticsDispatcherProvider = provider;
    }

    public static AudioSessionProvider create(et5<AnalyticsDispatcher> provider) {
        return new AudioSessionProvider(provider);
    }

    /**
     * Builds a new AudioFadeEditor per call, pulls one AnalyticsDispatcher from the et5 and sets
     * it as analyticsExecutor; no init step follows.
     */
    public static AudioFadeEditor provideInstance(et5<AnalyticsDispatcher> provider) {
        AudioFadeEditor audioFadeEditor = new AudioFadeEditor();
        AudioSessionInjector.injectSettings(audioFadeEditor, provider.get());
        return audioFadeEditor;
    }

    @Override
    public AudioFadeEditor get() {
        return provideInstance(this.analyticsDispatcherProvider);
    }
}
