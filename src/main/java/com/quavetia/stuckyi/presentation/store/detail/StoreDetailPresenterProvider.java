/*
 * Dagger factory that builds a fully wired StoreDetailViewModel on every get(). get() hands its
 * eleven providers to createPresenter, which constructs the view model from the Application,
 * writes the ten remaining dependencies through StoreDetailPresenterMembersInjector's static
 * setters, and finally calls initialize. Because the setters are shared, field assignment here
 * matches the members injector; the factory differs in also supplying the Application to the
 * constructor. No instance is cached, so each get() yields a new view model.
 */
package com.quavetia.stuckyi.presentation.store.detail;

import android.app.Application;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.common.downloader.FileDownloader;
import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.internal.Factory;

import unnamed.AudioRepository;
import unnamed.FilterRepository;
import unnamed.ProjectNoticeManager;
import javax.inject.Provider;
import unnamed.StickerRepository;
import unnamed.StoreFavoriteManager;
import unnamed.StoreRepository;
import unnamed.UserAgentBuilder;

public final class StoreDetailPresenterProvider implements Factory<StoreDetailViewModel> {
    /**
     * Field names differ from their types: for example, preferences holds the StoreRepository
     * provider and eventLogger holds the UserAgentBuilder provider.
     */
    private final Provider<Application> application;
    /**
     * Source for apiPrefs, via injectLocalDataStore.
     */
    private final Provider<ApiPrefs> localDataStore;
    private final Provider<StoreRepository> preferences;
    /**
     * Source for storeFavoriteRepository.
     */
    private final Provider<StoreFavoriteManager> cacheRepository;
    /**
     * Source for stickerRepository.
     */
    private final Provider<StickerRepository> authRepository;
    /**
     * Source for audioRepository.
     */
    private final Provider<AudioRepository> resourceProvider;
    /**
     * Source for filterRepository.
     */
    private final Provider<FilterRepository> productRepository;
    /**
     * Source for noticeRepository.
     */
    private final Provider<ProjectNoticeManager> accountRepository;
    /**
     * Source for stickerDownloader.
     */
    private final Provider<ContentDownloader> downloadQueue;
    /**
     * Source for zipDownloader.
     */
    private final Provider<FileDownloader> downloadManager;
    /**
     * Source for stuckyiDeviceInfo.
     */
    private final Provider<UserAgentBuilder> eventLogger;

    /**
     * Arguments are stored by position, but all eleven provider types are distinct, so passing two
     * of them in swapped order fails to compile rather than wiring the wrong dependency.
     */
    public StoreDetailPresenterProvider(Provider<Application> provider, Provider<ApiPrefs> provider2, Provider<StoreRepository> provider3,
                                        Provider<StoreFavoriteManager> provider4, Provider<StickerRepository> provider5, Provider<AudioRepository> provider6,
                                        Provider<FilterRepository> provider7, Provider<ProjectNoticeManager> provider8,
                                        Provider<ContentDownloader> provider9, Provider<FileDownloader> provider10,
                                        Provider<UserAgentBuilder> provider11) {
        this.application = provider;
        this.localDataStore = provider2;
        this.preferences = provider3;
        this.cacheRepository = provider4;
        this.authRepository = provider5;
        this.resourceProvider = provider6;
        this.productRepository = provider7;
        this.accountRepository = provider8;
        this.downloadQueue = provider9;
        this.downloadManager = provider10;
        this.eventLogger = provider11;
    }

    public static StoreDetailPresenterProvider create(Provider<Application> provider, Provider<ApiPrefs> provider2, Provider<StoreRepository> provider3,
                                                      Provider<StoreFavoriteManager> provider4, Provider<StickerRepository> provider5,
                                                      Provider<AudioRepository> provider6, Provider<FilterRepository> provider7,
                                                      Provider<ProjectNoticeManager> provider8, Provider<ContentDownloader> provider9,
                                                      Provider<FileDownloader> provider10, Provider<UserAgentBuilder> provider11) {
        return new StoreDetailPresenterProvider(provider, provider2, provider3, provider4, provider5, provider6,
                provider7, provider8, provider9, provider10, provider11);
    }

    /**
     * Calls each provider's get() exactly once, Application first, then the others in parameter
     * order; the parameter names prePref, mainPref and so on differ from the field names but map
     * by position.
     */
    public static StoreDetailViewModel createPresenter(Provider<Application> provider, Provider<ApiPrefs> prePref, Provider<StoreRepository> mainPref,
                                                       Provider<StoreFavoriteManager> cache, Provider<StickerRepository> auth, Provider<AudioRepository> source,
                                                       Provider<FilterRepository> repo, Provider<ProjectNoticeManager> notice, Provider<ContentDownloader> downloader,
                                                       Provider<FileDownloader> zip, Provider<UserAgentBuilder> log) {
        // Only the Application goes through the constructor; every other dependency field stays
        // unassigned until the setters below run.
        StoreDetailViewModel instance = new StoreDetailViewModel(provider.get());
        StoreDetailPresenterMembersInjector.injectLocalDataStore(instance, prePref.get());
        StoreDetailPresenterMembersInjector.injectPreferences(instance, mainPref.get());
        StoreDetailPresenterMembersInjector.injectCacheRepository(instance, cache.get());
        StoreDetailPresenterMembersInjector.injectAuthRepository(instance, auth.get());
        StoreDetailPresenterMembersInjector.injectResourceProvider(instance, source.get());
        StoreDetailPresenterMembersInjector.injectProductRepository(instance, repo.get());
        StoreDetailPresenterMembersInjector.injectAccountRepository(instance, notice.get());
        StoreDetailPresenterMembersInjector.injectDownloadQueue(instance, downloader.get());
        StoreDetailPresenterMembersInjector.injectDownloadManager(instance, zip.get());
        StoreDetailPresenterMembersInjector.injectEventLogger(instance, log.get());
        // Kept after all setters so observeFavoriteBadge starts with every dependency field
        // assigned; moving it up would start it before later fields are set.
        StoreDetailPresenterMembersInjector.initialize(instance);
        return instance;
    }

    @Override
    public StoreDetailViewModel get() {
        // Passes the providers themselves, not their values, so every dependency is resolved again
        // inside createPresenter on each call.
        return createPresenter(this.application, this.localDataStore, this.preferences,
                this.cacheRepository, this.authRepository, this.resourceProvider, this.productRepository,
                this.accountRepository, this.downloadQueue, this.downloadManager, this.eventLogger
        );
    }
}
