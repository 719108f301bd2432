/*
 * Dagger factory that builds a BridgeRepository with no arguments and then field-injects five
 * dependencies, each from its own Provider. The constructor and create only store the providers.
 * Every get call goes through newInstance, so each call yields a new repository and asks each
 * provider once.
 */
package unnamed;

import javax.inject.Provider;
import com.quavetia.stuckyi.data.api.StuckyiApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.BridgeDao;
import com.quavetia.stuckyi.presentation.bridge.BridgeSelectionStore;

import dagger.internal.Factory;

public final class BridgeRepositoryFactory implements Factory<BridgeRepository> {
    /**
     * Holds the API provider, which the constructor receives under the name localProvider.
     */
    private final Provider<StuckyiApi> api;

    private final Provider<ApiPrefs> apiPrefsProvider;

    private final Provider<UserAgentBuilder> userAgentBuilderProvider;

    private final Provider<BridgeDao> bridgeDaoProvider;

    private final Provider<BridgeSelectionStore> bridgeSelectionStoreProvider;

    public BridgeRepositoryFactory(Provider<StuckyiApi> localProvider, Provider<ApiPrefs> apiPrefsProvider, Provider<UserAgentBuilder> userAgentBuilderProvider, Provider<BridgeDao> bridgeDaoProvider, Provider<BridgeSelectionStore> bridgeSelectionStoreProvider) {
        this.api = localProvider;
        this.apiPrefsProvider = apiPrefsProvider;
        this.userAgentBuilderProvider = userAgentBuilderProvider;
        this.bridgeDaoProvider = bridgeDaoProvider;
        this.bridgeSelectionStoreProvider = bridgeSelectionStoreProvider;
    }

    public static BridgeRepositoryFactory create(Provider<StuckyiApi> localProvider, Provider<ApiPrefs> apiPrefsProvider, Provider<UserAgentBuilder> userAgentBuilderProvider, Provider<BridgeDao> bridgeDaoProvider, Provider<BridgeSelectionStore> bridgeSelectionStoreProvider) {
        return new BridgeRepositoryFactory(localProvider, apiPrefsProvider, userAgentBuilderProvider, bridgeDaoProvider, bridgeSelectionStoreProvider);
    }

    /**
     * Resolves the providers one at a time in the order below. If one throws, the later providers
     * are never asked and the half-built instance is not returned.
     */
    public static BridgeRepository newInstance(Provider<StuckyiApi> api, Provider<ApiPrefs> apiPrefsProvider, Provider<UserAgentBuilder> userAgentBuilderProvider, Provider<BridgeDao> bridgeDaoProvider, Provider<BridgeSelectionStore> bridgeSelectionStoreProvider) {
        // The repository gets its dependencies only through the injector calls that follow.
        BridgeRepository instance = new BridgeRepository();
        BridgeRepositoryInjector.injectApi(instance, api.get());
        BridgeRepositoryInjector.injectApiPrefs(instance, apiPrefsProvider.get());
        BridgeRepositoryInjector.injectUserAgentBuilder(instance, userAgentBuilderProvider.get());
        BridgeRepositoryInjector.injectBridgeDao(instance, bridgeDaoProvider.get());
        BridgeRepositoryInjector.injectBridgeSelectionStore(instance, bridgeSelectionStoreProvider.get());
        return instance;
    }

    @Override
    public BridgeRepository get() {
        // Passes the stored providers rather than resolved values, so resolution happens again on
        // each call.
        return newInstance(this.api, this.apiPrefsProvider, this.userAgentBuilderProvider, this.bridgeDaoProvider, this.bridgeSelectionStoreProvider);
    }
}
