package com.quavetia.stuckyi.presentation.audio;

import com.quavetia.plugin.media.codec.common.VideoThumbnailCache;
import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.MenuViewModel;
import unnamed.WaveformCache;

/**
 * Each method assigns one AudioActivity field with no null check; field names differ from method
 * names, so read the body.
 */
public final class AudioActivityInjector implements MembersInjector<AudioActivity> {
    public static void injectSettings(AudioActivity audioActivity, AnalyticsDispatcher analyticsDispatcher) {
        audioActivity.analyticsExecutor = analyticsDispatcher;
    }

    public static void injectStore(AudioActivity audioActivity, WaveformCache waveformCache) {
        audioActivity.audioSamplingProvider = waveformCache;
    }

    /**
     * The VideoThumbnailCache goes into frameThumbnailProvider.
     */
    public static void injectCodec(AudioActivity audioActivity, VideoThumbnailCache videoThumbnailCache) {
        audioActivity.frameThumbnailProvider = videoThumbnailCache;
    }

    /**
     * FileCachePaths is stored as internalFileProvider.
     */
    public static void injectMediaSource(AudioActivity audioActivity, FileCachePaths fileCachePaths) {
        audioActivity.internalFileProvider = fileCachePaths;
    }

    public static void injectViewModel(AudioActivity audioActivity, EditorViewModel2 mediaViewModel) {
        audioActivity.mediaViewModel = mediaViewModel;
    }

    /**
     * AppPreferences is stored as stuckyiPreference.
     */
    public static void injectComponent(AudioActivity audioActivity, AppPreferences appPreferences) {
        audioActivity.stuckyiPreference = appPreferences;
    }

    /**
     * The MenuViewModel is stored as submenuViewModel.
     */
    public static void injectTracker(AudioActivity audioActivity, MenuViewModel menuViewModel) {
        audioActivity.submenuViewModel = menuViewModel;
    }
}
