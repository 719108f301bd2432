/*
 * Dagger members injector for ApiProvider. It pulls one UserAgentBuilder from the Provider,
 * assigns it to the instance's userAgentBuilder field, and then calls initialize().
 * NetworkClientProvider reuses the two static helpers in the same order when it builds instances
 * itself.
 */
package com.quavetia.stuckyi.network;

import dagger.MembersInjector;

import javax.inject.Provider;

import unnamed.UserAgentBuilder;

public final class NetworkClientInjector implements MembersInjector<ApiProvider> {
    private final Provider<UserAgentBuilder> userAgentBuilderProvider;

    public NetworkClientInjector(Provider<UserAgentBuilder> userAgentBuilderProvider) {
        this.userAgentBuilderProvider = userAgentBuilderProvider;
    }

    @Override
    public void injectMembers(ApiProvider instance) {
        injectDependency(instance, userAgentBuilderProvider.get());
        // Runs after the field assignment, so initialize() already sees the injected
        // userAgentBuilder. Swapping the two calls would run initialize() before the field is set.
        injectInit(instance);
    }

    public static void injectInit(ApiProvider apiProvider) {
        apiProvider.initialize();
    }

    public static void injectDependency(ApiProvider apiProvider, UserAgentBuilder userAgentBuilder) {
        apiProvider.userAgentBuilder = userAgentBuilder;
    }
}
