package unnamed;

import com.quavetia.stuckyi.data.local.FavoriteDao;
import com.quavetia.stuckyi.data.local.ItemFavoriteDao;
import com.quavetia.stuckyi.data.local.SpecialFilterDao;
import com.quavetia.stuckyi.data.local.StickerDao;
import com.quavetia.stuckyi.data.local.StoreLinkDao;

import dagger.MembersInjector;

/**
 * Static setters that write each DAO straight into a StoreFavoriteManager2 field. Arguments are
 * not checked, so a null is stored as is.
 */
public final class StoreFavoriteManager2MembersInjector implements MembersInjector<StoreFavoriteManager2> {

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

    /**
     * The FavoriteDao goes to storeFavoriteDao, while the ItemFavoriteDao goes to favoriteDao.
     */
    public static void injectStoreFavoriteDao(StoreFavoriteManager2 instance, FavoriteDao storeFavoriteDao) {
        instance.storeFavoriteDao = storeFavoriteDao;
    }
}
