/*
 * Dagger factory that builds a new StoreFavoriteManager on every get. provideInstance constructs
 * the manager, fetches one value from each of four providers and hands each to
 * StoreFavoriteManagerInjector. It calls initialize last, once all four are in place. The provider
 * field names don't match their types; for example, cacheProvider supplies the ItemFavoriteDao.
 */
package unnamed;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class StoreFavoriteManagerFactory implements Factory<StoreFavoriteManager> {
    /**
     * Supplies FavoritePrefs; the remaining providers supply the two favourite DAOs and the store
     * link DAO.
     */
    private final Provider<com.quavetia.stuckyi.data.local.FavoritePrefs> settingsProvider;

    private final Provider<com.quavetia.stuckyi.data.local.FavoriteDao> localStoreProvider;

    private final Provider<com.quavetia.stuckyi.data.local.ItemFavoriteDao> cacheProvider;

    private final Provider<com.quavetia.stuckyi.data.local.StoreLinkDao> preferencesProvider;

    public StoreFavoriteManagerFactory(Provider<com.quavetia.stuckyi.data.local.FavoritePrefs> settingsProvider, Provider<com.quavetia.stuckyi.data.local.FavoriteDao> localStoreProvider, Provider<com.quavetia.stuckyi.data.local.ItemFavoriteDao> cacheProvider, Provider<com.quavetia.stuckyi.data.local.StoreLinkDao> preferencesProvider) {
        this.settingsProvider = settingsProvider;
        this.localStoreProvider = localStoreProvider;
        this.cacheProvider = cacheProvider;
        this.preferencesProvider = preferencesProvider;
    }

    /**
     * Each call yields a separate manager and repeats all four provider lookups.
     */
    @Override
    public StoreFavoriteManager get() {
        return provideInstance(settingsProvider, localStoreProvider, cacheProvider, preferencesProvider);
    }

    public static StoreFavoriteManagerFactory create(Provider<com.quavetia.stuckyi.data.local.FavoritePrefs> settingsProvider, Provider<com.quavetia.stuckyi.data.local.FavoriteDao> localStoreProvider, Provider<com.quavetia.stuckyi.data.local.ItemFavoriteDao> cacheProvider, Provider<com.quavetia.stuckyi.data.local.StoreLinkDao> preferencesProvider) {
        return new StoreFavoriteManagerFactory(settingsProvider, localStoreProvider, cacheProvider, preferencesProvider);
    }

    /**
     * Static so an instance can be built without a factory object; the providers passed in are
     * only read, never stored.
     */
    public static StoreFavoriteManager provideInstance(Provider<com.quavetia.stuckyi.data.local.FavoritePrefs> settingsProvider, Provider<com.quavetia.stuckyi.data.local.FavoriteDao> localStoreProvider, Provider<com.quavetia.stuckyi.data.local.ItemFavoriteDao> cacheProvider, Provider<com.quavetia.stuckyi.data.local.StoreLinkDao> preferencesProvider) {
        StoreFavoriteManager instance = new StoreFavoriteManager();
        StoreFavoriteManagerInjector.injectFavoritePrefs(instance, settingsProvider.get());
        StoreFavoriteManagerInjector.injectFavoriteDao(instance, localStoreProvider.get());
        StoreFavoriteManagerInjector.injectItemFavoriteDao(instance, cacheProvider.get());
        StoreFavoriteManagerInjector.injectStoreLinkDao(instance, preferencesProvider.get());
        // Runs after all four injections, so initialize sees every dependency set; moving it
        // earlier would run it while those fields are still unset.
        StoreFavoriteManagerInjector.initialize(instance);
        return instance;
    }
}
