/*
 * Dagger members injector for SoundPickerViewModel. injectMembers takes one instance from each of
 * eight Providers, assigns them to the view model's repository, manager and analytics fields, and
 * finally calls initSoundData(). AudioManagerProvider reuses the same static helpers when it
 * constructs the view model itself, but it calls them in a different order. Both paths end with
 * initManager.
 */
package com.quavetia.stuckyi.presentation.audio;

import javax.inject.Provider;

import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.common.downloader.AudioConvertManager;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.AudioRepository;
import unnamed.StoreFavoriteManager2;
import unnamed.ProjectNoticeManager;
import unnamed.StoreFavoriteManager;
import unnamed.StoreRepository;

public final class AudioManagerInjector implements MembersInjector<SoundPickerViewModel> {
    private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
    private final Provider<AudioConvertManager> audioConvertManagerProvider;
    private final Provider<AudioRepository> audioRepositoryProvider;
    private final Provider<FileCachePaths> fileCachePathsProvider;
    private final Provider<StoreFavoriteManager2> itemFavoriteManagerProvider;
    private final Provider<ProjectNoticeManager> projectNoticeManagerProvider;
    private final Provider<StoreFavoriteManager> storeFavoriteManagerProvider;
    private final Provider<StoreRepository> storeRepositoryProvider;

    /**
     * The Providers are stored unresolved. create() passes its eight arguments through in this
     * order, so the two signatures must stay in step.
     */
    public AudioManagerInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<AudioConvertManager> audioConvertManagerProvider, Provider<AudioRepository> audioRepositoryProvider, Provider<FileCachePaths> fileCachePathsProvider, Provider<StoreFavoriteManager2> itemFavoriteManagerProvider, Provider<ProjectNoticeManager> projectNoticeManagerProvider, Provider<StoreFavoriteManager> storeFavoriteManagerProvider, Provider<StoreRepository> storeRepositoryProvider) {
        this.analyticsDispatcherProvider = analyticsDispatcherProvider;
        this.audioConvertManagerProvider = audioConvertManagerProvider;
        this.audioRepositoryProvider = audioRepositoryProvider;
        this.fileCachePathsProvider = fileCachePathsProvider;
        this.itemFavoriteManagerProvider = itemFavoriteManagerProvider;
        this.projectNoticeManagerProvider = projectNoticeManagerProvider;
        this.storeFavoriteManagerProvider = storeFavoriteManagerProvider;
        this.storeRepositoryProvider = storeRepositoryProvider;
    }

    @Override
    public void injectMembers(SoundPickerViewModel instance) {
        // The eight setters each write their own field, so their order among themselves changes
        // only when Provider side effects happen. Only initManager has to come after them.
        injectSettings(instance, analyticsDispatcherProvider.get());
        injectDownloader(instance, audioConvertManagerProvider.get());
        injectAudioRepository(instance, audioRepositoryProvider.get());
        injectMediaSource(instance, fileCachePathsProvider.get());
        injectItemFavoriteManager(instance, itemFavoriteManagerProvider.get());
        injectNoticeManager(instance, projectNoticeManagerProvider.get());
        injectStoreFavoriteManager(instance, storeFavoriteManagerProvider.get());
        injectStoreRepository(instance, storeRepositoryProvider.get());
        // initSoundData() runs only after every field above has been assigned. Calling it earlier
        // would run it before the later fields are set.
        initManager(instance);
    }

    public static AudioManagerInjector create(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<AudioConvertManager> audioConvertManagerProvider, Provider<AudioRepository> audioRepositoryProvider, Provider<FileCachePaths> fileCachePathsProvider, Provider<StoreFavoriteManager2> itemFavoriteManagerProvider, Provider<ProjectNoticeManager> projectNoticeManagerProvider, Provider<StoreFavoriteManager> storeFavoriteManagerProvider, Provider<StoreRepository> storeRepositoryProvider) {
        return new AudioManagerInjector(analyticsDispatcherProvider, audioConvertManagerProvider, audioRepositoryProvider, fileCachePathsProvider, itemFavoriteManagerProvider, projectNoticeManagerProvider, storeFavoriteManagerProvider, storeRepositoryProvider);
    }

    public static void injectSettings(SoundPickerViewModel soundPickerViewModel, AnalyticsDispatcher analyticsDispatcher) {
        soundPickerViewModel.analyticsExecutor = analyticsDispatcher;
    }

    public static void injectDownloader(SoundPickerViewModel soundPickerViewModel, AudioConvertManager audioConvertManager) {
        // The AudioConvertManager is stored in audioConvertTaskLoader, whose name differs from
        // both the helper and the type.
        soundPickerViewModel.audioConvertTaskLoader = audioConvertManager;
    }

    public static void injectAudioRepository(SoundPickerViewModel soundPickerViewModel, AudioRepository audioRepository) {
        soundPickerViewModel.audioRepository = audioRepository;
    }

    public static void injectMediaSource(SoundPickerViewModel soundPickerViewModel, FileCachePaths fileCachePaths) {
        // FileCachePaths is stored here as fileProvider. AudioActivity keeps the same type as
        // internalFileProvider and AudioDetailFragment keeps it as mediaCommon.
        soundPickerViewModel.fileProvider = fileCachePaths;
    }

    /**
     * StoreFavoriteManager2 is stored as itemFavoriteRepository.
     */
    public static void injectItemFavoriteManager(SoundPickerViewModel soundPickerViewModel, StoreFavoriteManager2 itemFavoriteManager) {
        soundPickerViewModel.itemFavoriteRepository = itemFavoriteManager;
    }

    public static void injectNoticeManager(SoundPickerViewModel soundPickerViewModel, ProjectNoticeManager projectNoticeManager) {
        // The ProjectNoticeManager becomes noticeRepository. AudioManagerProvider gets it from its
        // noticeManagerProvider field.
        soundPickerViewModel.noticeRepository = projectNoticeManager;
    }

    public static void initManager(SoundPickerViewModel soundPickerViewModel) {
        // This is public and static so AudioManagerProvider can run the same step after calling
        // the constructor. Both paths call it as their last step.
        soundPickerViewModel.initSoundData();
    }

    public static void injectStoreFavoriteManager(SoundPickerViewModel soundPickerViewModel, StoreFavoriteManager storeFavoriteManager) {
        // StoreFavoriteManager is stored as storeFavoriteRepository. StoreFavoriteManager2 goes to
        // itemFavoriteRepository instead, so the two favorite types must not be swapped.
        soundPickerViewModel.storeFavoriteRepository = storeFavoriteManager;
    }

    public static void injectStoreRepository(SoundPickerViewModel soundPickerViewModel, StoreRepository storeRepository) {
        soundPickerViewModel.storeRepository = storeRepository;
    }
}
