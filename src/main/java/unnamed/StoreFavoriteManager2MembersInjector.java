/*
 * Fills five DAO fields of a StoreFavoriteManager2 from five providers. injectMembers asks each
 * provider once per call, in the order shown, and passes each value to a static setter that
 * assigns one field directly. Field and provider names do not always follow the DAO type:
 * favoriteDao holds an ItemFavoriteDao and storeFavoriteDao holds a FavoriteDao, so check the type
 * when rewiring.
 */
package unnamed;

import javax.inject.Provider;

import com.quavetia.stuckyi.data.local.FavoriteDao;
import com.quavetia.stuckyi.data.local.ItemFavoriteDao;
import com.quavetia.stuckyi.data.local.SpecialFilterDao;
import com.quavetia.stuckyi.data.local.StickerDao;
import com.quavetia.stuckyi.data.local.StoreLinkDao;

import dagger.MembersInjector;

public final class StoreFavoriteManager2MembersInjector implements MembersInjector<StoreFavoriteManager2> {
    /**
     * ItemFavoriteDao, delivered to the favoriteDao field.
     */
    private final Provider<ItemFavoriteDao> favoriteDaoProvider;
    private final Provider<SpecialFilterDao> filterDaoProvider;
    private final Provider<StickerDao> stickerDaoProvider;
    private final Provider<StoreLinkDao> storeDaoProvider;
    /**
     * FavoriteDao, delivered to the storeFavoriteDao field.
     */
    private final Provider<FavoriteDao> storeFavoriteDaoProvider;

    /**
     * Stores the providers only; no DAO is requested until injectMembers runs.
     */
    public StoreFavoriteManager2MembersInjector(Provider<ItemFavoriteDao> favoriteDaoProvider, Provider<SpecialFilterDao> filterDaoProvider, Provider<StickerDao> stickerDaoProvider, Provider<StoreLinkDao> storeDaoProvider, Provider<FavoriteDao> storeFavoriteDaoProvider) {
        this.favoriteDaoProvider = favoriteDaoProvider;
        this.filterDaoProvider = filterDaoProvider;
        this.stickerDaoProvider = stickerDaoProvider;
        this.storeDaoProvider = storeDaoProvider;
        this.storeFavoriteDaoProvider = storeFavoriteDaoProvider;
    }

    @Override
    public void injectMembers(StoreFavoriteManager2 instance) {
        // A provider that throws stops the sequence, leaving the fields after it unassigned.
        injectFavoriteDao(instance, favoriteDaoProvider.get());
        injectFilterDao(instance, filterDaoProvider.get());
        injectStickerDao(instance, stickerDaoProvider.get());
        injectStoreDao(instance, storeDaoProvider.get());
        injectStoreFavoriteDao(instance, storeFavoriteDaoProvider.get());
    }

    /**
     * Same as the constructor, with the parameters in the same order.
     */
    public static StoreFavoriteManager2MembersInjector create(Provider<ItemFavoriteDao> favoriteDaoProvider, Provider<SpecialFilterDao> filterDaoProvider, Provider<StickerDao> stickerDaoProvider, Provider<StoreLinkDao> storeDaoProvider, Provider<FavoriteDao> storeFavoriteDaoProvider) {
        return new StoreFavoriteManager2MembersInjector(favoriteDaoProvider, filterDaoProvider, stickerDaoProvider, storeDaoProvider, storeFavoriteDaoProvider);
    }

    /**
     * Each setter writes a field directly, so these fields must stay accessible from this package.
     */
    public static void injectFavoriteDao(StoreFavoriteManager2 instance, ItemFavoriteDao favoriteDao) {
        instance.favoriteDao = favoriteDao;
    }

    public static void injectFilterDao(StoreFavoriteManager2 instance, SpecialFilterDao filterDao) {
        instance.filterDao = filterDao;
    }

    public static void injectStickerDao(StoreFavoriteManager2 instance, StickerDao stickerDao) {
        instance.stickerDao = stickerDao;
    }

    public static void injectStoreDao(StoreFavoriteManager2 instance, StoreLinkDao storeDao) {
        instance.storeDao = storeDao;
    }

    public static void injectStoreFavoriteDao(StoreFavoriteManager2 instance, FavoriteDao storeFavoriteDao) {
        instance.storeFavoriteDao = storeFavoriteDao;
    }
}
