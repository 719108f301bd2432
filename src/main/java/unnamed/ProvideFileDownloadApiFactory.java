/*
 * Dagger factory for FileDownloadApi: get obtains an ApiProvider from its provider and asks
 * ApiModule's provideFileDownloadApi to build the API from it. The static methods repeat these
 * steps for callers that hold the module and provider themselves.
 */
package unnamed;

import javax.inject.Provider;
import com.quavetia.stuckyi.data.api.FileDownloadApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideFileDownloadApiFactory implements Factory<FileDownloadApi> {
    private final ApiModule module;

    private final Provider<com.quavetia.stuckyi.network.ApiProvider> provider;

    public ProvideFileDownloadApiFactory(ApiModule module, Provider<com.quavetia.stuckyi.network.ApiProvider> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public FileDownloadApi get() {
        // The ApiProvider is fetched again on each get; any sharing of the resulting API depends
        // on that provider's scope and the module.
        return provideInstance(module, provider);
    }

    public static ProvideFileDownloadApiFactory create(ApiModule module, Provider<com.quavetia.stuckyi.network.ApiProvider> provider) {
        return new ProvideFileDownloadApiFactory(module, provider);
    }

    public static FileDownloadApi provideInstance(ApiModule instance, Provider<com.quavetia.stuckyi.network.ApiProvider> provider) {
        return provideFileDownloadApi(instance, provider.get());
    }

    public static FileDownloadApi provideFileDownloadApi(ApiModule instance, com.quavetia.stuckyi.network.ApiProvider provider) {
        // A null API from the module throws a NullPointerException carrying this message, so it
        // never reaches injection.
        return Preconditions.checkNotNull(instance.provideFileDownloadApi(provider), "Cannot return null from a non-@Nullable @Provides method");
    }
}
