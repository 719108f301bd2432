package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import unnamed.InstanceProvider;

public final class LocalCacheStoreFactory implements Factory<LocalDataSource> {
    private final InstanceProvider<Context> contextProvider;

    public LocalCacheStoreFactory(InstanceProvider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static LocalCacheStoreFactory create(InstanceProvider<Context> contextProvider) {
        return new LocalCacheStoreFactory(contextProvider);
    }

    public static LocalDataSource newInstance(InstanceProvider<Context> contextProvider) {
        // Context is requested anew on each build; the factory holds only the provider.
        return new LocalDataSource(contextProvider.get());
    }

    @Override
    public LocalDataSource get() {
        // Returns a new LocalDataSource on every call; this factory keeps no instance.
        return newInstance(contextProvider);
    }
}
