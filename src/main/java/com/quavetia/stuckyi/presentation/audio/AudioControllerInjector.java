package com.quavetia.stuckyi.presentation.audio;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.WaveformCache;

/**
 * Injects AudioMarkFragment fields; each method is one assignment without null checks.
 */
public final class AudioControllerInjector implements MembersInjector<AudioMarkFragment> {
    public static void injectSettings(AudioMarkFragment audioMarkFragment, AnalyticsDispatcher analyticsDispatcher) {
        audioMarkFragment.analyticsExecutor = analyticsDispatcher;
    }

    /**
     * The WaveformCache becomes audioSamplingProvider.
     */
    public static void injectStore(AudioMarkFragment audioMarkFragment, WaveformCache waveformCache) {
        audioMarkFragment.audioSamplingProvider = waveformCache;
    }

    public static void injectViewModel(AudioMarkFragment audioMarkFragment, EditorViewModel2 mediaViewModel) {
        audioMarkFragment.mediaViewModel = mediaViewModel;
    }

    public static void injectImageLoader(AudioMarkFragment audioMarkFragment, k requestManager) {
        audioMarkFragment.glideRequestManager = requestManager;
    }

    /**
     * AppPreferences is stored as stuckyiPreference.
     */
    public static void injectComponent(AudioMarkFragment audioMarkFragment, AppPreferences appPreferences) {
        audioMarkFragment.stuckyiPreference = appPreferences;
    }

    /**
     * Here the SoundPickerViewModel goes into viewModel, not audioSectionViewModel as in the other
     * audio injectors.
     */
    public static void injectManager(AudioMarkFragment audioMarkFragment, SoundPickerViewModel soundPickerViewModel) {
        audioMarkFragment.viewModel = soundPickerViewModel;
    }
}
