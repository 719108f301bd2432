/*
 * Members injector for ApiClientProvider that fills no fields and only calls initRetrofit() on the
 * instance. NetworkHelperProvider also uses it when it creates instances.
 */
package com.quavetia.stuckyi.network;

import dagger.MembersInjector;

public final class NetworkHelperInjector implements MembersInjector<ApiClientProvider> {
    public static void initHelper(ApiClientProvider apiClientProvider) {
        apiClientProvider.initRetrofit();
    }

    @Override
    public void injectMembers(ApiClientProvider instance) {
        initHelper(instance);
    }
}
