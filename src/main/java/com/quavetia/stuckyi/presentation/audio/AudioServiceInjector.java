/*
 * Dagger members injector for AudioDetailFragment. injectMembers pulls one instance from each of
 * seven Providers and assigns each to a fragment field, with no init call afterwards. It fills the
 * shared analytics, waveform, editor view model and Glide fields other audio injectors also set.
 * It adds the SoundPickerViewModel, FileCachePaths and an AudioTrimState. The static helpers can
 * set single fields, and create() only forwards to the constructor.
 */
package com.quavetia.stuckyi.presentation.audio;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;
import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.WaveformCache;

public final class AudioServiceInjector implements MembersInjector<AudioDetailFragment> {
    private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
    private final Provider<WaveformCache> waveformCacheProvider;
    private final Provider<SoundPickerViewModel> soundPickerViewModelProvider;
    private final Provider<FileCachePaths> fileCachePathsProvider;
    private final Provider<EditorViewModel2> mediaViewModelProvider;
    private final Provider<RequestManager> requestManagerProvider;
    private final Provider<AudioTrimState> audioTrimStateProvider;

    /**
     * The Providers are held unresolved. Every injectMembers call asks each one again, so a fresh
     * AudioTrimState Provider gives each injection its own object.
     */
    public AudioServiceInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<WaveformCache> waveformCacheProvider, Provider<SoundPickerViewModel> soundPickerViewModelProvider, Provider<FileCachePaths> fileCachePathsProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<RequestManager> requestManagerProvider, Provider<AudioTrimState> audioTrimStateProvider) {
        this.analyticsDispatcherProvider = analyticsDispatcherProvider;
        this.waveformCacheProvider = waveformCacheProvider;
        this.soundPickerViewModelProvider = soundPickerViewModelProvider;
        this.fileCachePathsProvider = fileCachePathsProvider;
        this.mediaViewModelProvider = mediaViewModelProvider;
        this.requestManagerProvider = requestManagerProvider;
        this.audioTrimStateProvider = audioTrimStateProvider;
    }

    @Override
    public void injectMembers(AudioDetailFragment instance) {
        // This order is fixed, with one get() per Provider. The helpers write separate fields, so
        // the order matters only for Provider side effects.
        injectSettings(instance, analyticsDispatcherProvider.get());
        injectStore(instance, waveformCacheProvider.get());
        injectManager(instance, soundPickerViewModelProvider.get());
        injectMediaSource(instance, fileCachePathsProvider.get());
        injectViewModel(instance, mediaViewModelProvider.get());
        injectImageLoader(instance, requestManagerProvider.get());
        injectHelper(instance, audioTrimStateProvider.get());
    }

    public static AudioServiceInjector create(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<WaveformCache> waveformCacheProvider, Provider<SoundPickerViewModel> soundPickerViewModelProvider, Provider<FileCachePaths> fileCachePathsProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<RequestManager> requestManagerProvider, Provider<AudioTrimState> audioTrimStateProvider) {
        return new AudioServiceInjector(analyticsDispatcherProvider, waveformCacheProvider, soundPickerViewModelProvider, fileCachePathsProvider, mediaViewModelProvider, requestManagerProvider, audioTrimStateProvider);
    }

    public static void injectSettings(AudioDetailFragment audioDetailFragment, AnalyticsDispatcher analyticsDispatcher) {
        audioDetailFragment.analyticsExecutor = analyticsDispatcher;
    }

    public static void injectStore(AudioDetailFragment audioDetailFragment, WaveformCache waveformCache) {
        audioDetailFragment.audioSamplingProvider = waveformCache;
    }

    public static void injectManager(AudioDetailFragment audioDetailFragment, SoundPickerViewModel soundPickerViewModel) {
        // The SoundPickerViewModel is stored as audioSectionViewModel, the same field name
        // AudioFadeFragment and MusicSpeedFragment use.
        audioDetailFragment.audioSectionViewModel = soundPickerViewModel;
    }

    public static void injectMediaSource(AudioDetailFragment audioDetailFragment, FileCachePaths fileCachePaths) {
        // FileCachePaths is kept as mediaCommon here, unlike the internalFileProvider and
        // fileProvider names used elsewhere for the same type.
        audioDetailFragment.mediaCommon = fileCachePaths;
    }

    public static void injectViewModel(AudioDetailFragment audioDetailFragment, EditorViewModel2 mediaViewModel) {
        audioDetailFragment.mediaViewModel = mediaViewModel;
    }

    public static void injectImageLoader(AudioDetailFragment audioDetailFragment, RequestManager requestManager) {
        // The Glide RequestManager is stored as glideRequestManager, the same field name as in
        // AudioMarkFragment.
        audioDetailFragment.glideRequestManager = requestManager;
    }

    public static void injectHelper(AudioDetailFragment audioDetailFragment, AudioTrimState audioTrimState) {
        // The AudioTrimState goes into the field named viewModel. AudioHelperProvider returns a
        // new one for every get().
        audioDetailFragment.viewModel = audioTrimState;
    }
}
