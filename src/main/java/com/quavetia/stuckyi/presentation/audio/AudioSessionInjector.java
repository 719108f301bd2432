/*
 * Dagger members injector for AudioFadeEditor. It fills only analyticsExecutor from a single
 * AnalyticsDispatcher Provider, and no init method follows. AudioSessionProvider calls
 * injectSettings directly when it builds editors itself.
 */
package com.quavetia.stuckyi.presentation.audio;

import javax.inject.Provider;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class AudioSessionInjector implements MembersInjector<AudioFadeEditor> {
    private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;

    public AudioSessionInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider) {
        this.analyticsDispatcherProvider = analyticsDispatcherProvider;
    }

    @Override
    public void injectMembers(AudioFadeEditor instance) {
        // The Provider is queried once per injection, so injecting the same editor again replaces
        // analyticsExecutor with whatever get() returns then.
        injectSettings(instance, analyticsDispatcherProvider.get());
    }

    public static AudioSessionInjector create(Provider<AnalyticsDispatcher> analyticsDispatcherProvider) {
        return new AudioSessionInjector(analyticsDispatcherProvider);
    }

    public static void injectSettings(AudioFadeEditor audioFadeEditor, AnalyticsDispatcher analyticsDispatcher) {
        audioFadeEditor.analyticsExecutor = analyticsDispatcher;
    }
}
