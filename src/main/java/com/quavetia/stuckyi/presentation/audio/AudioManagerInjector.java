package com.quavetia.stuckyi.presentation.audio;

import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.common.downloader.AudioConvertManager;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.AudioRepository;
import unnamed.StoreFavoriteManager2;
import unnamed.ProjectNoticeManager;
import unnamed.StoreFavoriteManager;
import unnamed.StoreRepository;

/**
 * Static setters for SoundPickerViewModel; several field names differ from the method names, e.g.
 * injectSettings sets analyticsExecutor and injectDownloader sets audioConvertTaskLoader.
 */
public final class AudioManagerInjector implements MembersInjector<SoundPickerViewModel> {
    public static void injectSettings(SoundPickerViewModel soundPickerViewModel, AnalyticsDispatcher analyticsDispatcher) {
        soundPickerViewModel.analyticsExecutor = analyticsDispatcher;
    }

    public static void injectDownloader(SoundPickerViewModel soundPickerViewModel, AudioConvertManager audioConvertManager) {
        soundPickerViewModel.audioConvertTaskLoader = audioConvertManager;
    }

    public static void injectAudioRepository(SoundPickerViewModel soundPickerViewModel, AudioRepository audioRepository) {
        soundPickerViewModel.audioRepository = audioRepository;
    }

    /**
     * FileCachePaths goes into fileProvider.
     */
    public static void injectMediaSource(SoundPickerViewModel soundPickerViewModel, FileCachePaths fileCachePaths) {
        soundPickerViewModel.fileProvider = fileCachePaths;
    }

    /**
     * StoreFavoriteManager2 is stored as itemFavoriteRepository.
     */
    public static void injectItemFavoriteManager(SoundPickerViewModel soundPickerViewModel, StoreFavoriteManager2 itemFavoriteManager) {
        soundPickerViewModel.itemFavoriteRepository = itemFavoriteManager;
    }

    public static void injectNoticeManager(SoundPickerViewModel soundPickerViewModel, ProjectNoticeManager projectNoticeManager) {
        soundPickerViewModel.noticeRepository = projectNoticeManager;
    }

    /**
     * Not a setter: it calls initSoundData(). AudioManagerProvider calls it after all eight
     * setters, so it must stay the final step there.
     */
    public static void initManager(SoundPickerViewModel soundPickerViewModel) {
        soundPickerViewModel.initSoundData();
    }

    public static void injectStoreFavoriteManager(SoundPickerViewModel soundPickerViewModel, StoreFavoriteManager storeFavoriteManager) {
        soundPickerViewModel.storeFavoriteRepository = storeFavoriteManager;
    }

    public static void injectStoreRepository(SoundPickerViewModel soundPickerViewModel, StoreRepository storeRepository) {
        soundPickerViewModel.storeRepository = storeRepository;
    }
}
