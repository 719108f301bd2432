package com.quavetia.stuckyi.network;

import dagger.MembersInjector;

import unnamed.UserAgentBuilder;

public final class NetworkClientInjector implements MembersInjector<ApiProvider> {
    /**
     * provideInstance calls this after injectDependency, so the user-agent builder is set first.
     */
    public static void injectInit(ApiProvider apiProvider) {
        apiProvider.initialize();
    }

    public static void injectDependency(ApiProvider apiProvider, UserAgentBuilder userAgentBuilder) {
        apiProvider.userAgentBuilder = userAgentBuilder;
    }
}
