/*
 * Dagger factory that builds a CommonPrefs from an injected Context provider. create wraps the
 * provider, and every get call goes through newInstance, which asks the provider for a Context and
 * constructs a new CommonPrefs each time.
 */
package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LocalStoreFactory implements Factory<CommonPrefs> {
    private final Provider<Context> contextProvider;

    public LocalStoreFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static LocalStoreFactory create (Provider<Context> contextProvider) {
        return new LocalStoreFactory(contextProvider);
    }

    public static CommonPrefs newInstance(Provider<Context> contextProvider) {
        return new CommonPrefs(contextProvider.get());
    }

    @Override
    public CommonPrefs get() {
        return newInstance(contextProvider);
    }

}
