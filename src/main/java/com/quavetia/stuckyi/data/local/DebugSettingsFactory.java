/*
 * Supplies DebugSettings objects for Dagger-style injection by taking a Context from the injected
 * provider and passing it to the DebugSettings constructor.
 */
package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DebugSettingsFactory implements Factory<DebugSettings> {
    private final Provider<Context> contextProvider;

    public DebugSettingsFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static DebugSettingsFactory create(Provider<Context> contextProvider) {
        return new DebugSettingsFactory(contextProvider);
    }

    /**
     * Asks the provider for a Context on every build, not once at construction, so each
     * DebugSettings gets whatever Context the provider returns then.
     */
    public static DebugSettings newInstance(Provider<Context> contextProvider) {
        return new DebugSettings(contextProvider.get());
    }

    @Override
    public DebugSettings get() {
        // Builds a new DebugSettings on every call; nothing is cached here.
        return newInstance(contextProvider);
    }
}
