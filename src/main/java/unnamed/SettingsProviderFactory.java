package unnamed;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Dagger factory for StoreFavoriteManager. Each get() builds a new instance; nothing is cached
 * here. Parameter names do not follow the types: the order is FavoritePrefs, FavoriteDao,
 * ItemFavoriteDao, StoreLinkDao.
 */
public final class SettingsProviderFactory implements Factory<StoreFavoriteManager> {
    private final Provider<com.quavetia.stuckyi.data.local.FavoritePrefs> settingsProvider;

    private final Provider<com.quavetia.stuckyi.data.local.FavoriteDao> localStoreProvider;

    private final Provider<com.quavetia.stuckyi.data.local.ItemFavoriteDao> cacheProvider;

    private final Provider<com.quavetia.stuckyi.data.local.StoreLinkDao> preferencesProvider;

    public SettingsProviderFactory(Provider<com.quavetia.stuckyi.data.local.FavoritePrefs> settingsProvider, Provider<com.quavetia.stuckyi.data.local.FavoriteDao> localStoreProvider, Provider<com.quavetia.stuckyi.data.local.ItemFavoriteDao> cacheProvider, Provider<com.quavetia.stuckyi.data.local.StoreLinkDao> preferencesProvider) {
        this.settingsProvider = settingsProvider;
        this.localStoreProvider = localStoreProvider;
        this.cacheProvider = cacheProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public StoreFavoriteManager get() {
        return provideInstance(settingsProvider, localStoreProvider, cacheProvider, preferencesProvider);
    }

    public static SettingsProviderFactory create(Provider<com.quavetia.stuckyi.data.local.FavoritePrefs> settingsProvider, Provider<com.quavetia.stuckyi.data.local.FavoriteDao> localStoreProvider, Provider<com.quavetia.stuckyi.data.local.ItemFavoriteDao> cacheProvider, Provider<com.quavetia.stuckyi.data.local.StoreLinkDao> preferencesProvider) {
        return new SettingsProviderFactory(settingsProvider, localStoreProvider, cacheProvider, preferencesProvider);
    }

    public static StoreFavoriteManager provideInstance(Provider<com.quavetia.stuckyi.data.local.FavoritePrefs> settingsProvider, Provider<com.quavetia.stuckyi.data.local.FavoriteDao> localStoreProvider, Provider<com.quavetia.stuckyi.data.local.ItemFavoriteDao> cacheProvider, Provider<com.quavetia.stuckyi.data.local.StoreLinkDao> preferencesProvider) {
        StoreFavoriteManager instance = new StoreFavoriteManager();
        // Each provider is read once per built instance.
        SettingsInjector.injectFavoritePrefs(instance, settingsProvider.get());
        SettingsInjector.injectFavoriteDao(instance, localStoreProvider.get());
        SettingsInjector.injectItemFavoriteDao(instance, cacheProvider.get());
        SettingsInjector.injectStoreLinkDao(instance, preferencesProvider.get());
        // Called after all four inject calls, so it runs on a fully injected instance; moving it
        // earlier would expose unset fields.
        SettingsInjector.initialize(instance);
        return instance;
    }
}
