/*
 * Builds FilterPowerPrefs objects for Dagger-style injection by taking a Context from the stored
 * provider and passing it to the FilterPowerPrefs constructor.
 */
package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FilterPowerPrefsFactory implements Factory<FilterPowerPrefs> {
    private final Provider<Context> contextProvider;

    public FilterPowerPrefsFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static FilterPowerPrefsFactory create(Provider<Context> contextProvider) {
        return new FilterPowerPrefsFactory(contextProvider);
    }

    /**
     * Calls get on the provider each time rather than holding a Context, so the factory needs only
     * the provider until the first build.
     */
    public static FilterPowerPrefs newInstance(Provider<Context> contextProvider) {
        return new FilterPowerPrefs(contextProvider.get());
    }

    @Override
    public FilterPowerPrefs get() {
        // Returns a new FilterPowerPrefs on every call; this factory keeps no instance.
        return newInstance(contextProvider);
    }
}
