package com.quavetia.stuckyi.presentation.audio;

import android.app.Application;

import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.common.downloader.AudioConvertManager;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import unnamed.AudioRepository;
import unnamed.ItemFavoriteManager;
import unnamed.ProjectNoticeManager;
import unnamed.StoreFavoriteManager;
import unnamed.StoreRepository;
import unnamed.et5;

public final class AudioManagerProvider implements Factory<SoundPickerViewModel> {
    private final et5<Application> applicationProvider;
    private final et5<AudioRepository> audioRepositoryProvider;
    private final et5<ProjectNoticeManager> noticeManagerProvider;
    private final et5<StoreRepository> storeRepositoryProvider;
    private final et5<FileCachePaths> fileCachePathsProvider;
    private final et5<StoreFavoriteManager> storeFavoriteManagerProvider;
    private final et5<ItemFavoriteManager> itemFavoriteManagerProvider;
    private final et5<AnalyticsDispatcher> analyticsDispatcherProvider;
    private final et5<AudioConvertManager> audioConvertManagerProvider;

    /**
     * Arguments are positional: application, audio repository, notice manager, store repository,
     * file paths, store favorites, item favorites, analytics, audio convert. All nine types
     * differ, so a misordered argument fails to compile.
     */
    public AudioManagerProvider(et5<Application> provider, et5<AudioRepository> provider2, et5<ProjectNoticeManager> provider3, et5<StoreRepository> provider4, et5<FileCachePaths> provider5, et5<StoreFavoriteManager> provider6, et5<ItemFavoriteManager> provider7, et5<AnalyticsDispatcher> provider8, et5<AudioConvertManager> provider9) {
        this.applicationProvider = provider;
        this.audioRepositoryProvider = provider2;
        this.noticeManagerProvider = provider3;
        this.storeRepositoryProvider = provider4;
        this.fileCachePathsProvider = provider5;
        this.storeFavoriteManagerProvider = provider6;
        this.itemFavoriteManagerProvider = provider7;
        this.analyticsDispatcherProvider = provider8;
        this.audioConvertManagerProvider = provider9;
    }

    public static AudioManagerProvider create(et5<Application> provider, et5<AudioRepository> provider2, et5<ProjectNoticeManager> provider3, et5<StoreRepository> provider4, et5<FileCachePaths> provider5, et5<StoreFavoriteManager> provider6, et5<ItemFavoriteManager> provider7, et5<AnalyticsDispatcher> provider8, et5<AudioConvertManager> provider9) {
        return new AudioManagerProvider(provider, provider2, provider3, provider4, provider5, provider6, provider7, provider8, provider9);
    }

    /**
     * Creates a new SoundPickerViewModel per call. The Application goes to the constructor, the
     * other eight dependencies are set field by field, and initSoundData() runs last.
     */
    public static SoundPickerViewModel provideInstance(et5<Application> provider, et5<AudioRepository> provider2, et5<ProjectNoticeManager> provider3, et5<StoreRepository> provider4, et5<FileCachePaths> provider5, et5<StoreFavoriteManager> provider6, et5<ItemFavoriteManager> provider7, et5<AnalyticsDispatcher> provider8, et5<AudioConvertManager> provider9) {
        // Each et5 has get() called exactly once per provideInstance call, in argument order.
        SoundPickerViewModel manager = new SoundPickerViewModel(provider.get());
        AudioManagerInjector.injectAudioRepository(manager, provider2.get());
        AudioManagerInjector.injectNoticeManager(manager, provider3.get());
        AudioManagerInjector.injectStoreRepository(manager, provider4.get());
        AudioManagerInjector.injectMediaSource(manager, provider5.get());
        AudioManagerInjector.injectStoreFavoriteManager(manager, provider6.get());
        AudioManagerInjector.injectItemFavoriteManager(manager, provider7.get());
        AudioManagerInjector.injectSettings(manager, provider8.get());
        AudioManagerInjector.injectDownloader(manager, provider9.get());
        // Must stay after every inject call so initSoundData() runs with all repositories,
        // managers and the converter assigned, not before those fields are set.
        AudioManagerInjector.initManager(manager);
        return manager;
    }

    @Override
    public SoundPickerViewModel get() {
        // Passes the stored et5 fields in the order provideInstance expects; no built instance is
        // kept.
        return provideInstance(this.applicationProvider, this.audioRepositoryProvider, this.noticeManagerProvider, this.storeRepositoryProvider, this.fileCachePathsProvider, this.storeFavoriteManagerProvider, this.itemFavoriteManagerProvider, this.analyticsDispatcherProvider, this.audioConvertManagerProvider);
    }
}
