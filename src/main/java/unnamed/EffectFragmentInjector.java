/*
 * Member injector for FavoritePanelViewModel whose instance method does nothing. Instead, each
 * dependency is written straight into one view model field by its own static method, and
 * injectOnInjected calls the view model's onInjected hook. Callers must invoke each static method
 * themselves, because nothing here groups them or fixes their order.
 */
package unnamed;

import com.quavetia.stuckyi.data.local.LocalDataSource;
import com.quavetia.stuckyi.presentation.effect.adjust.AdjustManager;

import dagger.MembersInjector;

public final class EffectFragmentInjector implements MembersInjector<FavoritePanelViewModel> {

    /**
     * Calling only this leaves every field of the instance as it was.
     */
    @Override
    public void injectMembers(FavoritePanelViewModel instance) {
        // Members are set through the static methods below.
    }

    /**
     * Each setter assigns the reference as given, without a null check, and overwrites any earlier
     * value.
     */
    public static void injectAnalyticsDispatcher(FavoritePanelViewModel instance, AnalyticsDispatcher analyticsDispatcher) {
        instance.analyticsDispatcher = analyticsDispatcher;
    }

    public static void injectLocalDataSource(FavoritePanelViewModel instance, LocalDataSource localDataSource) {
        instance.localDataSource = localDataSource;
    }

    public static void injectAudioRepository(FavoritePanelViewModel instance, AudioRepository audioRepository) {
        instance.audioRepository = audioRepository;
    }

    public static void injectBridgeRepository(FavoritePanelViewModel instance, BridgeRepository bridgeRepository) {
        instance.bridgeRepository = bridgeRepository;
    }

    public static void injectAdjustManager(FavoritePanelViewModel instance, AdjustManager adjustManager) {
        instance.adjustManager = adjustManager;
    }

    public static void injectFilterRepository(FavoritePanelViewModel instance, FilterRepository filterRepository) {
        instance.filterRepository = filterRepository;
    }

    /**
     * The trailing digit is part of the type name: StoreFavoriteManager2 and StoreFavoriteManager
     * go through separate methods into separate fields.
     */
    public static void injectStoreFavoriteManager2(FavoritePanelViewModel instance, StoreFavoriteManager2 storeFavoriteManager2) { 
        instance.storeFavoriteManager2 = storeFavoriteManager2;
    }

    public static void injectProjectNoticeManager(FavoritePanelViewModel instance, ProjectNoticeManager projectNoticeManager) {
        instance.projectNoticeManager = projectNoticeManager;
    }

    /**
     * Sets no field. It only runs the instance's onInjected method, which sees just those fields
     * set before this call.
     */
    public static void injectOnInjected(FavoritePanelViewModel instance) {
        instance.onInjected();
    }

    public static void injectStickerRepository(FavoritePanelViewModel instance, StickerRepository stickerRepository) {
        instance.stickerRepository = stickerRepository;
    }

    public static void injectStoreFavoriteManager(FavoritePanelViewModel instance, StoreFavoriteManager storeFavoriteManager) {
        instance.storeFavoriteManager = storeFavoriteManager;
    }

    /**
     * The parameter is a StoreRepository even though the field is named storeRepository.
     */
    public static void injectStoreRepository(FavoritePanelViewModel instance, StoreRepository storeRepository) {
        instance.storeRepository = storeRepository;
    }
}
