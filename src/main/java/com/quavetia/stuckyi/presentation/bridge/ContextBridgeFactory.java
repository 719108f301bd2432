/*
 * Builds a new BridgeCategoryPreferences from the Context Provider on every get(). No instance is
 * kept, so two calls yield two separate objects.
 */
package com.quavetia.stuckyi.presentation.bridge;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContextBridgeFactory implements Factory<BridgeCategoryPreferences> {
    private final Provider<Context> contextProvider;

    public ContextBridgeFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public BridgeCategoryPreferences get() {
        return provideInstance(contextProvider);
    }

    public static ContextBridgeFactory create(Provider<Context> contextProvider) {
        return new ContextBridgeFactory(contextProvider);
    }

    /**
     * The Context is fetched at call time, so the constructor gets whichever Context the Provider
     * returns at that moment.
     */
    public static BridgeCategoryPreferences provideInstance(Provider<Context> contextProvider) {
        return new BridgeCategoryPreferences(contextProvider.get());
    }
}
