/*
 * Writes each of StoreFavoriteManager's four dependencies straight into its field and, separately,
 * runs its counter setup; storeDao receives a StoreLinkDao.
 */
package unnamed;

/**
 * Sets the @Inject fields of StoreFavoriteManager, one static method a field,
 * as StoreFavoriteManagerFactory calls them.
 */
public final class StoreFavoriteManagerInjector {
    private StoreFavoriteManagerInjector() {
    }

    /**
     * Assignment only: a null argument is stored as is.
     */
    public static void injectFavoritePrefs(StoreFavoriteManager instance, com.quavetia.stuckyi.data.local.FavoritePrefs favoritePrefs) {
        instance.favoritePrefs = favoritePrefs;
    }

    public static void injectFavoriteDao(StoreFavoriteManager instance, com.quavetia.stuckyi.data.local.FavoriteDao favoriteDao) {
        instance.favoriteDao = favoriteDao;
    }

    public static void injectItemFavoriteDao(StoreFavoriteManager instance, com.quavetia.stuckyi.data.local.ItemFavoriteDao itemFavoriteDao) {
        instance.itemFavoriteDao = itemFavoriteDao;
    }

    public static void injectStoreLinkDao(StoreFavoriteManager instance, com.quavetia.stuckyi.data.local.StoreLinkDao storeDao) {
        instance.storeDao = storeDao;
    }

    /**
     * Only calls initNewFavoriteCounter and checks nothing, so the caller must have run all four
     * inject methods first.
     */
    public static void initialize(StoreFavoriteManager instance) {
        instance.initNewFavoriteCounter();
    }
}
