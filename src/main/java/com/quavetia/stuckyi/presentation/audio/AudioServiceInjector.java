package com.quavetia.stuckyi.presentation.audio;

import com.bumptech.glide.RequestManager;
import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.WaveformCache;

/**
 * Injects fields of AudioDetailFragment; each method assigns one field without a null check.
 */
public final class AudioServiceInjector implements MembersInjector<AudioDetailFragment> {
    public static void injectSettings(AudioDetailFragment audioDetailFragment, AnalyticsDispatcher analyticsDispatcher) {
        audioDetailFragment.analyticsExecutor = analyticsDispatcher;
    }

    public static void injectStore(AudioDetailFragment audioDetailFragment, WaveformCache waveformCache) {
        audioDetailFragment.audioSamplingProvider = waveformCache;
    }

    /**
     * SoundPickerViewModel is stored as audioSectionViewModel.
     */
    public static void injectManager(AudioDetailFragment audioDetailFragment, SoundPickerViewModel soundPickerViewModel) {
        audioDetailFragment.audioSectionViewModel = soundPickerViewModel;
    }

    /**
     * FileCachePaths is stored as mediaCommon.
     */
    public static void injectMediaSource(AudioDetailFragment audioDetailFragment, FileCachePaths fileCachePaths) {
        audioDetailFragment.mediaCommon = fileCachePaths;
    }

    public static void injectViewModel(AudioDetailFragment audioDetailFragment, EditorViewModel2 mediaViewModel) {
        audioDetailFragment.mediaViewModel = mediaViewModel;
    }

    /**
     * The requestManager argument is stored in glideRequestManager.
     */
    public static void injectImageLoader(AudioDetailFragment audioDetailFragment, k requestManager) {
        audioDetailFragment.glideRequestManager = requestManager;
    }

    /**
     * AudioTrimState is stored in the field named viewModel.
     */
    public static void injectHelper(AudioDetailFragment audioDetailFragment, AudioTrimState audioTrimState) {
        audioDetailFragment.viewModel = audioTrimState;
    }
}
