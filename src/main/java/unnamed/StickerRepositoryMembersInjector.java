/*
 * Wires the dependencies of a StickerRepository by writing each one straight into its field
 * through a static setter, then runs the repository's init through a separate call.
 */
package unnamed;

import com.quavetia.stuckyi.common.downloader.FileDownloader;
import com.quavetia.stuckyi.data.api.StuckyiApi;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;
import com.quavetia.stuckyi.data.local.DebugSettings;
import com.quavetia.stuckyi.data.local.FavoriteDao;
import com.quavetia.stuckyi.data.local.ItemFavoriteDao;
import com.quavetia.stuckyi.data.local.StickerDao;

import dagger.MembersInjector;

/**
 * Static setters for StickerRepository fields, called by AccountRepositoryFactory;
 * injectAndInitialize goes after the setters.
 */
public final class StickerRepositoryMembersInjector implements MembersInjector<StickerRepository> {
    /**
     * This does nothing, so a caller that relies on it alone leaves every field of the repository
     * unset and init uncalled.
     */
    @Override
    public void injectMembers(StickerRepository instance) {
        // Members are set through the static methods below.
    }

    /**
     * Like every setter below, it checks nothing and stores the argument as given, null included,
     * replacing whatever the field held; calling a setter twice keeps only the last value.
     */
    public static void injectApi(StickerRepository instance, StuckyiApi api) {
        instance.stuckyiApi = api;
    }

    public static void injectUserAgentBuilder(StickerRepository instance, UserAgentBuilder userAgentBuilder) {
        instance.userAgentBuilder = userAgentBuilder;
    }

    public static void injectCommonPreferences(StickerRepository instance, CommonPrefs commonPreferences) {
        instance.commonPreferences = commonPreferences;
    }

    public static void injectApiPrefs(StickerRepository instance, ApiPrefs apiPrefs) {
        instance.apiPrefs = apiPrefs;
    }

    public static void injectStickerDao(StickerRepository instance, StickerDao stickerDao) {
        instance.stickerDao = stickerDao;
    }

    public static void injectFavoriteDao(StickerRepository instance, FavoriteDao favoriteDao) {
        instance.favoriteDao = favoriteDao;
    }

    public static void injectItemFavoriteDao(StickerRepository instance, ItemFavoriteDao itemFavoriteDao) {
        instance.itemFavoriteDao = itemFavoriteDao;
    }

    public static void injectDebugSettings(StickerRepository instance, DebugSettings debugSettings) {
        instance.debugSettings = debugSettings;
    }

    public static void injectFileDownloader(StickerRepository instance, FileDownloader fileDownloader) {
        instance.fileDownloader = fileDownloader;
    }

    /**
     * No setter calls init, so this is the only place this class initializes the repository;
     * calling it twice runs init twice.
     */
    public static void injectAndInitialize(StickerRepository instance) {
        instance.init();
    }
}
