/*
 * Builds a fully wired BridgeViewModel for the injection graph. Each get() constructs a new view
 * model from the Application, pulls one value from each of the twelve other Providers, and stores
 * each value through a static setter of AppBridgeInjector. It then calls
 * AppBridgeInjector.invokeInit, which runs observeDownloads. The setters and the init call run in
 * the same order as in AppBridgeInjector.injectMembers, so both paths go through identical steps.
 * The factory keeps no instance, so any reuse of objects comes from the Providers passed in.
 */
package com.quavetia.stuckyi.presentation.bridge;

import android.app.Application;

import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.common.downloader.StickerBatchDownloader;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import unnamed.BridgeRepository;
import unnamed.ProjectNoticeManager;
import unnamed.StoreFavoriteManager;
import unnamed.StoreFavoriteManager2;
import unnamed.StoreRepository;
import javax.inject.Provider;

public final class AppBridgeFactory implements Factory<BridgeViewModel> {
    /**
     * Stores all thirteen Providers without calling get() on any of them, so nothing is created
     * until get() runs. Parameter names do not match the types they carry. For example,
     * databaseProvider supplies the ApiPrefs, mediaProvider the AnalyticsDispatcher and
     * imageLoaderProvider the StoreRepository.
     */
    public AppBridgeFactory(Provider<Application> applicationProvider,
            Provider<BridgeRepository> resourceProvider,
            Provider<CommonPrefs> localDataProvider, Provider<ApiPrefs> databaseProvider,
            Provider<ContentDownloader> downloaderProvider,
            Provider<BridgeSelectionStore> bridgeProvider,
            Provider<StoreFavoriteManager> storageProvider,
            Provider<StoreFavoriteManager2> schemeProvider,
            Provider<AnalyticsDispatcher> mediaProvider,
            Provider<ProjectNoticeManager> paramsProvider,
            Provider<StickerBatchDownloader> networkProvider,
            Provider<FileCachePaths> mediaPlayerProvider,
            Provider<StoreRepository> imageLoaderProvider) {
        this.applicationProvider = applicationProvider;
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
    public BridgeViewModel get() {
        // Passes the Provider fields themselves, so get() on each runs inside newInstance. Every get()
        // builds a new BridgeViewModel.
        return newInstance(applicationProvider, resourceProvider, localDataProvider, databaseProvider, downloaderProvider, bridgeProvider, storageProvider, schemeProvider, mediaProvider, paramsProvider, networkProvider, mediaPlayerProvider, imageLoaderProvider);
    }

    /**
     * Equivalent to calling the constructor. It takes the Providers in the same order, and since
     * every parameter has a distinct type, a swapped argument fails to compile.
     */
    public static AppBridgeFactory create(Provider<Application> applicationProvider,
            Provider<BridgeRepository> resourceProvider,
            Provider<CommonPrefs> localDataProvider, Provider<ApiPrefs> databaseProvider,
            Provider<ContentDownloader> downloaderProvider,
            Provider<BridgeSelectionStore> bridgeProvider,
            Provider<StoreFavoriteManager> storageProvider,
            Provider<StoreFavoriteManager2> schemeProvider,
            Provider<AnalyticsDispatcher> mediaProvider,
            Provider<ProjectNoticeManager> paramsProvider,
            Provider<StickerBatchDownloader> networkProvider,
            Provider<FileCachePaths> mediaPlayerProvider,
            Provider<StoreRepository> imageLoaderProvider) {
        return new AppBridgeFactory(applicationProvider, resourceProvider, localDataProvider, databaseProvider, downloaderProvider, bridgeProvider, storageProvider, schemeProvider, mediaProvider, paramsProvider, networkProvider, mediaPlayerProvider, imageLoaderProvider);
    }

    /**
     * Resolves the Providers in a fixed order: the Application first for the constructor, then the
     * twelve fields, then the init call. If any get() throws, no instance is returned, and the
     * partly filled view model is dropped.
     */
    public static BridgeViewModel newInstance(Provider<Application> applicationProvider,
            Provider<BridgeRepository> resourceProvider,
            Provider<CommonPrefs> localDataProvider, Provider<ApiPrefs> databaseProvider,
            Provider<ContentDownloader> downloaderProvider,
            Provider<BridgeSelectionStore> bridgeProvider,
            Provider<StoreFavoriteManager> storageProvider,
            Provider<StoreFavoriteManager2> schemeProvider,
            Provider<AnalyticsDispatcher> mediaProvider,
            Provider<ProjectNoticeManager> paramsProvider,
            Provider<StickerBatchDownloader> networkProvider,
            Provider<FileCachePaths> mediaPlayerProvider,
            Provider<StoreRepository> imageLoaderProvider) {
        // The Application is the only constructor argument. Everything else reaches the view model
        // through field writes afterwards.
        BridgeViewModel instance = new BridgeViewModel(applicationProvider.get());
        AppBridgeInjector.injectProjectRepository(instance, resourceProvider.get());
        AppBridgeInjector.injectLocalProjectStore(instance, localDataProvider.get());
        AppBridgeInjector.injectLocalMediaStore(instance, databaseProvider.get());
        AppBridgeInjector.injectDownloadManager(instance, downloaderProvider.get());
        AppBridgeInjector.injectBridgeController(instance, bridgeProvider.get());
        AppBridgeInjector.injectPreferences(instance, storageProvider.get());
        AppBridgeInjector.injectStorage(instance, schemeProvider.get());
        AppBridgeInjector.injectEventHub(instance, mediaProvider.get());
        AppBridgeInjector.injectNetwork(instance, paramsProvider.get());
        AppBridgeInjector.injectDownloadTask(instance, networkProvider.get());
        AppBridgeInjector.injectPluginRegistry(instance, mediaPlayerProvider.get());
        AppBridgeInjector.injectMediaNavigator(instance, imageLoaderProvider.get());
        // Runs after the last setter, so observeDownloads starts with every injected field,
        // including stickerDownloader and bridgeBackgroundDownloader, already assigned. A new
        // dependency has to be set above this line.
        AppBridgeInjector.invokeInit(instance);
        return instance;
    }

    /**
     * Builds a bare BridgeViewModel. None of the twelve fields are set and observeDownloads is not
     * called. To reach the state newInstance produces, a caller has to run
     * AppBridgeInjector.injectMembers on the result.
     */
    public static BridgeViewModel createInstance(Application app) {
        return new BridgeViewModel(app);
    }

    /**
     * Held as Providers rather than values, so each get() of this factory asks them again. Whether
     * that yields a new or shared object depends on the Provider.
     */
    private final Provider<Application> applicationProvider;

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
