package com.quavetia.stuckyi.data.local;

import android.content.Context;

import dagger.internal.Factory;

import unnamed.InstanceProvider;

public final class LocalDataStoreFactory implements Factory<SearchType> {
    private final InstanceProvider<Context> contextProvider;

    public LocalDataStoreFactory(InstanceProvider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static LocalDataStoreFactory create(InstanceProvider<Context> contextProvider) {
        return new LocalDataStoreFactory(contextProvider);
    }

    public static SearchType newInstance(InstanceProvider<Context> contextProvider) {
        // Context is fetched only here, at build time, not in the constructor.
        return new SearchType(contextProvider.get());
    }

    @Override
    public SearchType get() {
        // Builds a new SearchType on every call; nothing is cached here.
        return newInstance(contextProvider);
    }
}
