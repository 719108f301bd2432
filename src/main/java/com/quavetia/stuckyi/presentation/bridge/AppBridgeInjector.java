/*
 * Fills the twelve injectable fields of an existing BridgeViewModel and then starts it.
 * injectMembers pulls one value from each stored Provider and hands it to a static setter that
 * writes one field. It ends with invokeInit, which calls observeDownloads.
 * AppBridgeFactory.newInstance calls the same static setters and invokeInit directly, so the field
 * targets and the init step are defined here once for both paths. The one ordering rule is that
 * the init call follows every field write.
 */
package com.quavetia.stuckyi.presentation.bridge;

import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.common.downloader.StickerBatchDownloader;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.BridgeRepository;
import unnamed.ProjectNoticeManager;
import unnamed.StoreFavoriteManager;
import unnamed.StoreFavoriteManager2;
import unnamed.StoreRepository;
import javax.inject.Provider;

public final class AppBridgeInjector implements MembersInjector<BridgeViewModel> {
    /**
     * Keeps the Providers unresolved until injectMembers runs. The parameters follow the same
     * order as in AppBridgeFactory, minus the Application.
     */
    public AppBridgeInjector(Provider<BridgeRepository> resourceProvider,
            Provider<CommonPrefs> localDataProvider,
            Provider<ApiPrefs> databaseProvider,
            Provider<ContentDownloader> downloaderProvider,
            Provider<BridgeSelectionStore> bridgeProvider,
            Provider<StoreFavoriteManager> storageProvider,
            Provider<StoreFavoriteManager2> schemeProvider,
            Provider<AnalyticsDispatcher> mediaProvider,
            Provider<ProjectNoticeManager> paramsProvider,
            Provider<StickerBatchDownloader> networkProvider,
            Provider<FileCachePaths> mediaPlayerProvider,
            Provider<StoreRepository> imageLoaderProvider) {
        this.resourceProvider = resourceProvider;
        this.localDataProvider = localDataProvider;
        this.databaseProvider = databaseProvider;
        this.downloaderProvider = downloaderProvider;
        this.bridgeProvider = bridgeProvider;
        this.storageProvider = storageProvider;
        this.schemeProvider = schemeProvider;
        this.mediaProvider = mediaProvider;
        this.paramsProvider = paramsProvider;
        this.networkProvider = networkProvider;
        this.mediaPlayerProvider = mediaPlayerProvider;
        this.imageLoaderProvider = imageLoaderProvider;
    }

    @Override
    public void injectMembers(BridgeViewModel instance) {
        injectProjectRepository(instance, resourceProvider.get());
        injectLocalProjectStore(instance, localDataProvider.get());
        injectLocalMediaStore(instance, databaseProvider.get());
        injectDownloadManager(instance, downloaderProvider.get());
        injectBridgeController(instance, bridgeProvider.get());
        injectPreferences(instance, storageProvider.get());
        injectStorage(instance, schemeProvider.get());
        injectEventHub(instance, mediaProvider.get());
        injectNetwork(instance, paramsProvider.get());
        injectDownloadTask(instance, networkProvider.get());
        injectPluginRegistry(instance, mediaPlayerProvider.get());
        injectMediaNavigator(instance, imageLoaderProvider.get());
        invokeInit(instance);
    }

    /**
     * Each setter is a single field write with no null check, so a Provider that returns null
     * leaves that field null.
     */
    public static void injectProjectRepository(BridgeViewModel instance,
            BridgeRepository resourceProvider) {
        instance.bridgeRepository = resourceProvider;
    }

    public static void injectLocalProjectStore(BridgeViewModel instance,
            CommonPrefs localDataProvider) {
        instance.localRepository = localDataProvider;
    }

    /**
     * The ApiPrefs lands in apiPrefs even though the parameter is named databaseProvider. Trace
     * values by type, not by parameter name.
     */
    public static void injectLocalMediaStore(BridgeViewModel instance, ApiPrefs databaseProvider) {
        instance.apiPrefs = databaseProvider;
    }

    public static void injectDownloadManager(BridgeViewModel instance,
            ContentDownloader downloaderProvider) {
        instance.stickerDownloader = downloaderProvider;
    }

    public static void injectBridgeController(BridgeViewModel instance,
            BridgeSelectionStore bridgeProvider) {
        instance.bridgeCategoryIndexContainer = bridgeProvider;
    }

    /**
     * StoreFavoriteManager goes to storeFavoriteRepository and StoreFavoriteManager2 to
     * itemFavoriteRepository. Because the two types differ, passing one to the other setter does
     * not compile.
     */
    public static void injectPreferences(BridgeViewModel instance,
            StoreFavoriteManager storageProvider) {
        instance.storeFavoriteRepository = storageProvider;
    }

    public static void injectStorage(BridgeViewModel instance,
            StoreFavoriteManager2 schemeProvider) {
        instance.itemFavoriteRepository = schemeProvider;
    }

    public static void injectEventHub(BridgeViewModel instance, AnalyticsDispatcher mediaProvider) {
        instance.analyticsExecutor = mediaProvider;
    }

    public static void injectNetwork(BridgeViewModel instance, ProjectNoticeManager paramsProvider) {
        instance.noticeRepository = paramsProvider;
    }

    public static void injectDownloadTask(BridgeViewModel instance,
            StickerBatchDownloader networkProvider) {
        instance.bridgeBackgroundDownloader = networkProvider;
    }

    public static void injectPluginRegistry(BridgeViewModel instance,
            FileCachePaths mediaPlayerProvider) {
        instance.mediaSettings = mediaPlayerProvider;
    }

    public static void injectMediaNavigator(BridgeViewModel instance,
            StoreRepository imageLoaderProvider) {
        instance.storeRepository = imageLoaderProvider;
    }

    /**
     * The single post-injection step for BridgeViewModel. Both injectMembers and
     * AppBridgeFactory.newInstance call it only after all twelve setters. A new setter has to go
     * before this call in both places to keep that order.
     */
    public static void invokeInit(BridgeViewModel instance) {
        instance.observeDownloads();
    }

    /**
     * All twelve Providers are read once per injectMembers call, in the order of the setter calls.
     */
    private final Provider<BridgeRepository> resourceProvider;

    private final Provider<CommonPrefs> localDataProvider;

    private final Provider<ApiPrefs> databaseProvider;

    private final Provider<ContentDownloader> downloaderProvider;

    private final Provider<BridgeSelectionStore> bridgeProvider;

    private final Provider<StoreFavoriteManager> storageProvider;

    private final Provider<StoreFavoriteManager2> schemeProvider;

    private final Provider<AnalyticsDispatcher> mediaProvider;

    private final Provider<ProjectNoticeManager> paramsProvider;

    private final Provider<StickerBatchDownloader> networkProvider;

    private final Provider<FileCachePaths> mediaPlayerProvider;

    private final Provider<StoreRepository> imageLoaderProvider;
}
