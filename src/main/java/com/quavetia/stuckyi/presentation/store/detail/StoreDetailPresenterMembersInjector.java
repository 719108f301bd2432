/*
 * Dagger members injector that fills ten dependency fields of StoreDetailViewModel and then starts
 * its favorite-badge observation. injectMembers reads each provider once, assigns the result
 * through the matching static setter, and calls initialize only after all ten assignments.
 * StoreDetailPresenterProvider reuses these same static setters, in the same order, when it
 * constructs a view model itself, so a change to a setter or to initialize affects both paths.
 * Setter names follow a scheme unrelated to their types, so the assigned field is what counts.
 */
package com.quavetia.stuckyi.presentation.store.detail;

import javax.inject.Provider;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.common.downloader.FileDownloader;
import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.MembersInjector;

import unnamed.AudioRepository;
import unnamed.FilterRepository;
import unnamed.ProjectNoticeManager;
import unnamed.StickerRepository;
import unnamed.StoreFavoriteManager;
import unnamed.StoreRepository;
import unnamed.UserAgentBuilder;

public final class StoreDetailPresenterMembersInjector implements MembersInjector<StoreDetailViewModel> {
    private final Provider<ApiPrefs> apiPrefsProvider;
    /**
     * Read by injectMembers and handed to injectPreferences.
     */
    private final Provider<StoreRepository> storeViewModel2Provider;
    /**
     * StoreFavoriteManager source; its value lands in storeFavoriteRepository.
     */
    private final Provider<StoreFavoriteManager> repositoryProvider;
    private final Provider<StickerRepository> stickerRepositoryProvider;
    private final Provider<AudioRepository> audioRepositoryProvider;
    private final Provider<FilterRepository> filterRepositoryProvider;
    /**
     * ProjectNoticeManager source, written to noticeRepository by injectAccountRepository.
     */
    private final Provider<ProjectNoticeManager> projectNoticeManagerProvider;
    /**
     * ContentDownloader source; the view model keeps it as stickerDownloader.
     */
    private final Provider<ContentDownloader> downloadManagerProvider;
    /**
     * FileDownloader source; the view model keeps it as zipDownloader.
     */
    private final Provider<FileDownloader> fileDownloaderProvider;
    /**
     * UserAgentBuilder source, stored as stuckyiDeviceInfo.
     */
    private final Provider<UserAgentBuilder> userAgentBuilderProvider;

    public StoreDetailPresenterMembersInjector(Provider<ApiPrefs> apiPrefsProvider, Provider<StoreRepository> storeViewModel2Provider, Provider<StoreFavoriteManager> repositoryProvider, Provider<StickerRepository> stickerRepositoryProvider, Provider<AudioRepository> audioRepositoryProvider, Provider<FilterRepository> filterRepositoryProvider, Provider<ProjectNoticeManager> projectNoticeManagerProvider, Provider<ContentDownloader> downloadManagerProvider, Provider<FileDownloader> fileDownloaderProvider, Provider<UserAgentBuilder> userAgentBuilderProvider) {
        this.apiPrefsProvider = apiPrefsProvider;
        this.storeViewModel2Provider = storeViewModel2Provider;
        this.repositoryProvider = repositoryProvider;
        this.stickerRepositoryProvider = stickerRepositoryProvider;
        this.audioRepositoryProvider = audioRepositoryProvider;
        this.filterRepositoryProvider = filterRepositoryProvider;
        this.projectNoticeManagerProvider = projectNoticeManagerProvider;
        this.downloadManagerProvider = downloadManagerProvider;
        this.fileDownloaderProvider = fileDownloaderProvider;
        this.userAgentBuilderProvider = userAgentBuilderProvider;
    }

    @Override
    public void injectMembers(StoreDetailViewModel instance) {
        // Assignments run in field-declaration order; each writes a distinct field, but all of
        // them must come before initialize.
        injectLocalDataStore(instance, apiPrefsProvider.get());
        injectPreferences(instance, storeViewModel2Provider.get());
        injectCacheRepository(instance, repositoryProvider.get());
        injectAuthRepository(instance, stickerRepositoryProvider.get());
        injectResourceProvider(instance, audioRepositoryProvider.get());
        injectProductRepository(instance, filterRepositoryProvider.get());
        injectAccountRepository(instance, projectNoticeManagerProvider.get());
        injectDownloadQueue(instance, downloadManagerProvider.get());
        injectDownloadManager(instance, fileDownloaderProvider.get());
        injectEventLogger(instance, userAgentBuilderProvider.get());
        // Must stay last: it runs after all ten setters, so whatever observeFavoriteBadge reads
        // from these fields is already assigned when it starts.
        initialize(instance);
    }

    /**
     * Static equivalent of the constructor; it adds no caching or validation.
     */
    public static StoreDetailPresenterMembersInjector create(Provider<ApiPrefs> apiPrefsProvider, Provider<StoreRepository> storeViewModel2Provider, Provider<StoreFavoriteManager> repositoryProvider, Provider<StickerRepository> stickerRepositoryProvider, Provider<AudioRepository> audioRepositoryProvider, Provider<FilterRepository> filterRepositoryProvider, Provider<ProjectNoticeManager> projectNoticeManagerProvider, Provider<ContentDownloader> downloadManagerProvider, Provider<FileDownloader> fileDownloaderProvider, Provider<UserAgentBuilder> userAgentBuilderProvider) {
        return new StoreDetailPresenterMembersInjector(apiPrefsProvider, storeViewModel2Provider, repositoryProvider, stickerRepositoryProvider, audioRepositoryProvider, filterRepositoryProvider, projectNoticeManagerProvider, downloadManagerProvider, fileDownloaderProvider, userAgentBuilderProvider);
    }

    /**
     * Stores the ApiPrefs in the apiPrefs field.
     */
    public static void injectLocalDataStore(StoreDetailViewModel storeDetailViewModel, ApiPrefs apiPrefs) {
        storeDetailViewModel.apiPrefs = apiPrefs;
    }

    /**
     * Fills storeRepository with the StoreRepository.
     */
    public static void injectPreferences(StoreDetailViewModel storeDetailViewModel, StoreRepository storeViewModel2) {
        storeDetailViewModel.storeRepository = storeViewModel2;
    }

    public static void injectCacheRepository(StoreDetailViewModel storeDetailViewModel, StoreFavoriteManager repository) {
        storeDetailViewModel.storeFavoriteRepository = repository;
    }

    /**
     * Writes the StickerRepository into stickerRepository.
     */
    public static void injectAuthRepository(StoreDetailViewModel storeDetailViewModel, StickerRepository stickerRepository) {
        storeDetailViewModel.stickerRepository = stickerRepository;
    }

    /**
     * Writes the AudioRepository into audioRepository.
     */
    public static void injectResourceProvider(StoreDetailViewModel storeDetailViewModel, AudioRepository audioRepository) {
        storeDetailViewModel.audioRepository = audioRepository;
    }

    /**
     * Writes the FilterRepository into filterRepository.
     */
    public static void injectProductRepository(StoreDetailViewModel storeDetailViewModel, FilterRepository filterRepository) {
        storeDetailViewModel.filterRepository = filterRepository;
    }

    public static void injectAccountRepository(StoreDetailViewModel storeDetailViewModel, ProjectNoticeManager projectNoticeManager) {
        storeDetailViewModel.noticeRepository = projectNoticeManager;
    }

    /**
     * Stores the ContentDownloader as stickerDownloader; the parameter name downloadManager does
     * not match the field.
     */
    public static void injectDownloadQueue(StoreDetailViewModel storeDetailViewModel, ContentDownloader downloadManager) {
        storeDetailViewModel.stickerDownloader = downloadManager;
    }

    /**
     * Stores the FileDownloader as zipDownloader.
     */
    public static void injectDownloadManager(StoreDetailViewModel storeDetailViewModel, FileDownloader fileDownloader) {
        storeDetailViewModel.zipDownloader = fileDownloader;
    }

    /**
     * Stores the UserAgentBuilder in stuckyiDeviceInfo.
     */
    public static void injectEventLogger(StoreDetailViewModel storeDetailViewModel, UserAgentBuilder userAgentBuilder) {
        storeDetailViewModel.stuckyiDeviceInfo = userAgentBuilder;
    }

    /**
     * Called by injectMembers and by StoreDetailPresenterProvider.createPresenter after every
     * field setter; it has no guard, so each call invokes observeFavoriteBadge again.
     */
    public static void initialize(StoreDetailViewModel storeDetailViewModel) {
        storeDetailViewModel.observeFavoriteBadge();
    }
}
