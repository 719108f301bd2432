/*
 * Dagger factory that makes a new ApiProvider on every get(). It takes one UserAgentBuilder from
 * the stored Provider, sets it through NetworkClientInjector, and then runs initialize(), the same
 * dependency-then-init order the members injector uses.
 */
package com.quavetia.stuckyi.network;

import dagger.internal.Factory;

import unnamed.UserAgentBuilder;
import javax.inject.Provider;

public final class NetworkClientProvider implements Factory<ApiProvider> {
    private final Provider<UserAgentBuilder> dependencyProvider;

    public NetworkClientProvider(Provider<UserAgentBuilder> provider) {
        this.dependencyProvider = provider;
    }

    public static NetworkClientProvider create(Provider<UserAgentBuilder> provider) {
        return new NetworkClientProvider(provider);
    }

    public static ApiProvider provideInstance(Provider<UserAgentBuilder> provider) {
        // Nothing is cached, so each call returns a separate ApiProvider that has been initialized
        // on its own.
        ApiProvider provider2 = new ApiProvider();
        NetworkClientInjector.injectDependency(provider2, provider.get());
        NetworkClientInjector.injectInit(provider2);
        return provider2;
    }

    @Override
    public ApiProvider get() {
        return provideInstance(this.dependencyProvider);
    }
}
