package com.quavetia.stuckyi.presentation.audio;

import com.quavetia.plugin.media.codec.common.VideoThumbnailCache;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.DimensionConverter;
import unnamed.MenuViewModel;
import unnamed.WaveformCache;

/**
 * Each method only assigns one MusicSpeedFragment field and does no null check; go by the assigned
 * field, not the method name.
 */
public final class AudioFragmentInjector implements MembersInjector<MusicSpeedFragment> {
    public static void injectPlayerConfig(MusicSpeedFragment musicSpeedFragment, AnalyticsDispatcher analyticsDispatcher) {
        musicSpeedFragment.analyticsExecutor = analyticsDispatcher;
    }

    /**
     * Sets audioSamplingProvider from a WaveformCache.
     */
    public static void injectChannel(MusicSpeedFragment musicSpeedFragment, WaveformCache waveformCache) {
        musicSpeedFragment.audioSamplingProvider = waveformCache;
    }

    /**
     * Stores the SoundPickerViewModel as audioSectionViewModel.
     */
    public static void injectListener(MusicSpeedFragment musicSpeedFragment, SoundPickerViewModel soundPickerViewModel) {
        musicSpeedFragment.audioSectionViewModel = soundPickerViewModel;
    }

    public static void injectRepository(MusicSpeedFragment musicSpeedFragment, DimensionConverter dimensionConverter) {
        musicSpeedFragment.displayHelper = dimensionConverter;
    }

    public static void injectCodec(MusicSpeedFragment musicSpeedFragment, VideoThumbnailCache videoThumbnailCache) {
        musicSpeedFragment.videoThumbnailCache = videoThumbnailCache;
    }

    public static void injectViewModel(MusicSpeedFragment musicSpeedFragment, EditorViewModel2 mediaViewModel) {
        musicSpeedFragment.mediaViewModel = mediaViewModel;
    }

    /**
     * Sets menuViewModel; the name injectTimer does not refer to it.
     */
    public static void injectTimer(MusicSpeedFragment musicSpeedFragment, MenuViewModel menuViewModel) {
        musicSpeedFragment.menuViewModel = menuViewModel;
    }
}
