/*
 * Dagger members injector for AudioMarkFragment. injectMembers pulls one instance from each of six
 * Providers and assigns it to a fragment field, with no init step afterwards. It fills the same
 * analytics, waveform, editor view model and preference fields that AudioActivityInjector fills.
 * It also supplies a Glide RequestManager and a SoundPickerViewModel.
 */
package com.quavetia.stuckyi.presentation.audio;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.WaveformCache;

public final class AudioControllerInjector implements MembersInjector<AudioMarkFragment> {
    private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
    private final Provider<WaveformCache> waveformCacheProvider;
    private final Provider<EditorViewModel2> mediaViewModelProvider;
    private final Provider<RequestManager> requestManagerProvider;
    private final Provider<AppPreferences> appPreferencesProvider;
    private final Provider<SoundPickerViewModel> soundPickerViewModelProvider;

    /**
     * create() forwards its arguments positionally in this same order, so the constructor and
     * create() signatures must change together.
     */
    public AudioControllerInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<WaveformCache> waveformCacheProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<RequestManager> requestManagerProvider, Provider<AppPreferences> appPreferencesProvider, Provider<SoundPickerViewModel> soundPickerViewModelProvider) {
        this.analyticsDispatcherProvider = analyticsDispatcherProvider;
        this.waveformCacheProvider = waveformCacheProvider;
        this.mediaViewModelProvider = mediaViewModelProvider;
        this.requestManagerProvider = requestManagerProvider;
        this.appPreferencesProvider = appPreferencesProvider;
        this.soundPickerViewModelProvider = soundPickerViewModelProvider;
    }

    @Override
    public void injectMembers(AudioMarkFragment instance) {
        // Each Provider's get() is called once per injection, in this order. The helpers touch
        // separate fields, so reordering them only changes when Provider side effects happen.
        injectSettings(instance, analyticsDispatcherProvider.get());
        injectStore(instance, waveformCacheProvider.get());
        injectViewModel(instance, mediaViewModelProvider.get());
        injectImageLoader(instance, requestManagerProvider.get());
        injectComponent(instance, appPreferencesProvider.get());
        injectManager(instance, soundPickerViewModelProvider.get());
    }

    public static AudioControllerInjector create(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<WaveformCache> waveformCacheProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<RequestManager> requestManagerProvider, Provider<AppPreferences> appPreferencesProvider, Provider<SoundPickerViewModel> soundPickerViewModelProvider) {
        return new AudioControllerInjector(analyticsDispatcherProvider, waveformCacheProvider, mediaViewModelProvider, requestManagerProvider, appPreferencesProvider, soundPickerViewModelProvider);
    }

    public static void injectSettings(AudioMarkFragment audioMarkFragment, AnalyticsDispatcher analyticsDispatcher) {
        audioMarkFragment.analyticsExecutor = analyticsDispatcher;
    }

    public static void injectStore(AudioMarkFragment audioMarkFragment, WaveformCache waveformCache) {
        audioMarkFragment.audioSamplingProvider = waveformCache;
    }

    public static void injectViewModel(AudioMarkFragment audioMarkFragment, EditorViewModel2 mediaViewModel) {
        audioMarkFragment.mediaViewModel = mediaViewModel;
    }

    public static void injectImageLoader(AudioMarkFragment audioMarkFragment, RequestManager requestManager) {
        // The Glide RequestManager is used exactly as the Provider supplies it. This class does
        // nothing further with it.
        audioMarkFragment.glideRequestManager = requestManager;
    }

    public static void injectComponent(AudioMarkFragment audioMarkFragment, AppPreferences appPreferences) {
        audioMarkFragment.stuckyiPreference = appPreferences;
    }

    public static void injectManager(AudioMarkFragment audioMarkFragment, SoundPickerViewModel soundPickerViewModel) {
        // The SoundPickerViewModel is stored in the field named viewModel, while EditorViewModel2
        // goes into mediaViewModel. Keep the two apart when changing either type. Other fragments
        // store the SoundPickerViewModel as audioSectionViewModel instead.
        audioMarkFragment.viewModel = soundPickerViewModel;
    }
}
