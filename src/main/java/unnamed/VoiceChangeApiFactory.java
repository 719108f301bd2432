/*
 * Dagger factory that supplies VoiceChangeApi from ApiModule. get() resolves ApiProvider from its
 * Provider on every call, then asks the module to build the API. A null result is rejected.
 * Nothing is cached here, so each get() can yield a new instance unless the module or the Provider
 * reuses one.
 */
package unnamed;

import javax.inject.Provider;
import com.quavetia.stuckyi.data.api.VoiceChangeApi;
import com.quavetia.stuckyi.network.ApiProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class VoiceChangeApiFactory implements Factory<VoiceChangeApi> {
    private final ApiModule module;

    private final Provider<ApiProvider> networkProvider;

    public VoiceChangeApiFactory(ApiModule module, Provider<ApiProvider> networkProvider) {
        this.module = module;
        this.networkProvider = networkProvider;
    }

    @Override
    public VoiceChangeApi get() {
        // Delegates to the static path so generated components can provide the API without
        // creating this factory.
        return provideVoiceChangeApi(module, networkProvider);
    }

    public static VoiceChangeApiFactory create(ApiModule module,
                                               Provider<ApiProvider> networkProvider) {
        return new VoiceChangeApiFactory(module, networkProvider);
    }

    public static VoiceChangeApi provideVoiceChangeApi(ApiModule instance,
                                                       Provider<ApiProvider> networkProvider) {
        // The provider is queried only at this point, so an ApiProvider is not created until the
        // API is requested.
        return proxyProvideVoiceChangeApi(instance, networkProvider.get());
    }

    public static VoiceChangeApi proxyProvideVoiceChangeApi(ApiModule instance,
                                                            ApiProvider networkProvider) {
        // A null result from the module throws a NullPointerException with this message instead of
        // being injected.
        return Preconditions.checkNotNull(
                instance.provideVoiceChangeApi(networkProvider),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
