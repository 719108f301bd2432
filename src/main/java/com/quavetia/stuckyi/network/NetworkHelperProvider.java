/*
 * Factory whose get() builds a new ApiClientProvider on each call and runs initRetrofit() on it
 * through NetworkHelperInjector before returning it.
 */
package com.quavetia.stuckyi.network;

import dagger.internal.Factory;

public final class NetworkHelperProvider implements Factory<ApiClientProvider> {
    /**
     * One shared instance is enough because the factory holds no state. The objects it returns are
     * still new on every call.
     */
    private static final NetworkHelperProvider INSTANCE = new NetworkHelperProvider();

    public static NetworkHelperProvider getInstance() {
        return INSTANCE;
    }

    public static ApiClientProvider newHelper() {
        ApiClientProvider apiClientProvider = new ApiClientProvider();
        NetworkHelperInjector.initHelper(apiClientProvider);
        return apiClientProvider;
    }

    @Override
    public ApiClientProvider get() {
        return newHelper();
    }
}
