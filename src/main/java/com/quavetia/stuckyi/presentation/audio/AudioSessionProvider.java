package com.quavetia.stuckyi.presentation.audio;

import javax.inject.Provider;
import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;

public final class AudioSessionProvider implements Factory<AudioFadeEditor> {
    private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;

    public AudioSessionProvider(Provider<AnalyticsDispatcher> provider) {
        this.analyticsDispatcherProvider = provider;
    }

    public static AudioSessionProvider create(Provider<AnalyticsDispatcher> provider) {
        return new AudioSessionProvider(provider);
    }

    /**
     * Builds a new AudioFadeEditor per call, pulls one AnalyticsDispatcher from the Provider and sets
     * it as analyticsExecutor; no init step follows.
     */
    public static AudioFadeEditor provideInstance(Provider<AnalyticsDispatcher> provider) {
        AudioFadeEditor audioFadeEditor = new AudioFadeEditor();
        AudioSessionInjector.injectSettings(audioFadeEditor, provider.get());
        return audioFadeEditor;
    }

    @Override
    public AudioFadeEditor get() {
        return provideInstance(this.analyticsDispatcherProvider);
    }
}
