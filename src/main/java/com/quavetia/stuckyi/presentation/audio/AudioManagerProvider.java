/*
 * Dagger factory that builds a new SoundPickerViewModel on every get(). The Application goes to
 * the constructor, and the other eight dependencies are set through AudioManagerInjector's static
 * helpers. initSoundData() runs last. Nothing is cached, so each get() yields a separate view
 * model with its own init run. It needs one more Provider than AudioManagerInjector because it
 * also calls the constructor, rather than filling an existing instance.
 */
package com.quavetia.stuckyi.presentation.audio;

import javax.inject.Provider;
import android.app.Application;

import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.common.downloader.AudioConvertManager;

import dagger.internal.Factory;

import unnamed.AnalyticsDispatcher;
import unnamed.AudioRepository;
import unnamed.StoreFavoriteManager2;
import unnamed.ProjectNoticeManager;
import unnamed.StoreFavoriteManager;
import unnamed.StoreRepository;

public final class AudioManagerProvider implements Factory<SoundPickerViewModel> {
    /**
     * Only this factory uses the Application, and it goes to the SoundPickerViewModel constructor
     * rather than into a field.
     */
    private final Provider<Application> applicationProvider;
    private final Provider<AudioRepository> audioRepositoryProvider;
    private final Provider<ProjectNoticeManager> noticeManagerProvider;
    private final Provider<StoreRepository> storeRepositoryProvider;
    private final Provider<FileCachePaths> fileCachePathsProvider;
    private final Provider<StoreFavoriteManager> storeFavoriteManagerProvider;
    private final Provider<StoreFavoriteManager2> itemFavoriteManagerProvider;
    private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
    private final Provider<AudioConvertManager> audioConvertManagerProvider;

    /**
     * The parameters are purely positional, provider through provider9. Their meaning is fixed by
     * the assignments below, so reordering one here, in create() or in provideInstance() means
     * changing all three.
     */
    public AudioManagerProvider(Provider<Application> provider, Provider<AudioRepository> provider2, Provider<ProjectNoticeManager> provider3, Provider<StoreRepository> provider4, Provider<FileCachePaths> provider5, Provider<StoreFavoriteManager> provider6, Provider<StoreFavoriteManager2> provider7, Provider<AnalyticsDispatcher> provider8, Provider<AudioConvertManager> provider9) {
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

    public static AudioManagerProvider create(Provider<Application> provider, Provider<AudioRepository> provider2, Provider<ProjectNoticeManager> provider3, Provider<StoreRepository> provider4, Provider<FileCachePaths> provider5, Provider<StoreFavoriteManager> provider6, Provider<StoreFavoriteManager2> provider7, Provider<AnalyticsDispatcher> provider8, Provider<AudioConvertManager> provider9) {
        return new AudioManagerProvider(provider, provider2, provider3, provider4, provider5, provider6, provider7, provider8, provider9);
    }

    public static SoundPickerViewModel provideInstance(Provider<Application> provider, Provider<AudioRepository> provider2, Provider<ProjectNoticeManager> provider3, Provider<StoreRepository> provider4, Provider<FileCachePaths> provider5, Provider<StoreFavoriteManager> provider6, Provider<StoreFavoriteManager2> provider7, Provider<AnalyticsDispatcher> provider8, Provider<AudioConvertManager> provider9) {
        // Each Provider has get() called exactly once per provideInstance call, in argument order.
        SoundPickerViewModel manager = new SoundPickerViewModel(provider.get());
        // The setter order differs from AudioManagerInjector.injectMembers, which starts with
        // analytics. The fields are independent, so the result is the same, but Provider side
        // effects run in a different order.
        AudioManagerInjector.injectAudioRepository(manager, provider2.get());
        AudioManagerInjector.injectNoticeManager(manager, provider3.get());
        AudioManagerInjector.injectStoreRepository(manager, provider4.get());
        AudioManagerInjector.injectMediaSource(manager, provider5.get());
        AudioManagerInjector.injectStoreFavoriteManager(manager, provider6.get());
        AudioManagerInjector.injectItemFavoriteManager(manager, provider7.get());
        AudioManagerInjector.injectSettings(manager, provider8.get());
        AudioManagerInjector.injectDownloader(manager, provider9.get());
        // This runs after all eight setters, so initSoundData() sees every field filled. It is the
        // same final step injectMembers performs.
        AudioManagerInjector.initManager(manager);
        return manager;
    }

    @Override
    public SoundPickerViewModel get() {
        // Passes the stored Provider fields in the order provideInstance expects; no built instance is
        // kept.
        return provideInstance(this.applicationProvider, this.audioRepositoryProvider, this.noticeManagerProvider, this.storeRepositoryProvider, this.fileCachePathsProvider, this.storeFavoriteManagerProvider, this.itemFavoriteManagerProvider, this.analyticsDispatcherProvider, this.audioConvertManagerProvider);
    }
}
