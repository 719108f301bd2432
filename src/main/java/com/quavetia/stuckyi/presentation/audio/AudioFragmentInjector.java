/*
 * Dagger members injector for MusicSpeedFragment. injectMembers pulls one instance from each of
 * seven Providers and writes each into its own fragment field: analytics, waveform cache, sound
 * picker view model, a DimensionConverter, a video thumbnail cache, the shared EditorViewModel2
 * and a MenuViewModel. No init method follows, so the fragment's own code decides when these
 * fields are first used. The static helpers can set one field at a time, and create() only wraps
 * the constructor.
 */
package com.quavetia.stuckyi.presentation.audio;

import javax.inject.Provider;

import com.quavetia.plugin.media.codec.common.VideoThumbnailCache;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.DimensionConverter;
import unnamed.MenuViewModel;
import unnamed.WaveformCache;

public final class AudioFragmentInjector implements MembersInjector<MusicSpeedFragment> {
    private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
    private final Provider<WaveformCache> waveformCacheProvider;
    private final Provider<SoundPickerViewModel> soundPickerViewModelProvider;
    private final Provider<DimensionConverter> dimensionConverterProvider;
    private final Provider<VideoThumbnailCache> videoThumbnailCacheProvider;
    private final Provider<EditorViewModel2> mediaViewModelProvider;
    private final Provider<MenuViewModel> menuViewModelProvider;

    /**
     * These are only stored. Each Provider is resolved later, once per injectMembers call, so a
     * fragment injected twice asks every Provider again.
     */
    public AudioFragmentInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<WaveformCache> waveformCacheProvider, Provider<SoundPickerViewModel> soundPickerViewModelProvider, Provider<DimensionConverter> dimensionConverterProvider, Provider<VideoThumbnailCache> videoThumbnailCacheProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<MenuViewModel> menuViewModelProvider) {
        this.analyticsDispatcherProvider = analyticsDispatcherProvider;
        this.waveformCacheProvider = waveformCacheProvider;
        this.soundPickerViewModelProvider = soundPickerViewModelProvider;
        this.dimensionConverterProvider = dimensionConverterProvider;
        this.videoThumbnailCacheProvider = videoThumbnailCacheProvider;
        this.mediaViewModelProvider = mediaViewModelProvider;
        this.menuViewModelProvider = menuViewModelProvider;
    }

    @Override
    public void injectMembers(MusicSpeedFragment instance) {
        // The calls run in this fixed order, one get() each. The helper names differ from the
        // fields they set; for example, injectPlayerConfig fills analyticsExecutor. Trace by the
        // assigned field.
        injectPlayerConfig(instance, analyticsDispatcherProvider.get());
        injectChannel(instance, waveformCacheProvider.get());
        injectListener(instance, soundPickerViewModelProvider.get());
        injectRepository(instance, dimensionConverterProvider.get());
        injectCodec(instance, videoThumbnailCacheProvider.get());
        injectViewModel(instance, mediaViewModelProvider.get());
        injectTimer(instance, menuViewModelProvider.get());
    }

    public static AudioFragmentInjector create(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<WaveformCache> waveformCacheProvider, Provider<SoundPickerViewModel> soundPickerViewModelProvider, Provider<DimensionConverter> dimensionConverterProvider, Provider<VideoThumbnailCache> videoThumbnailCacheProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<MenuViewModel> menuViewModelProvider) {
        return new AudioFragmentInjector(analyticsDispatcherProvider, waveformCacheProvider, soundPickerViewModelProvider, dimensionConverterProvider, videoThumbnailCacheProvider, mediaViewModelProvider, menuViewModelProvider);
    }

    public static void injectPlayerConfig(MusicSpeedFragment musicSpeedFragment, AnalyticsDispatcher analyticsDispatcher) {
        musicSpeedFragment.analyticsExecutor = analyticsDispatcher;
    }

    public static void injectChannel(MusicSpeedFragment musicSpeedFragment, WaveformCache waveformCache) {
        musicSpeedFragment.audioSamplingProvider = waveformCache;
    }

    public static void injectListener(MusicSpeedFragment musicSpeedFragment, SoundPickerViewModel soundPickerViewModel) {
        // The SoundPickerViewModel is kept as audioSectionViewModel, matching the field name in
        // AudioFadeFragment and AudioDetailFragment.
        musicSpeedFragment.audioSectionViewModel = soundPickerViewModel;
    }

    public static void injectRepository(MusicSpeedFragment musicSpeedFragment, DimensionConverter dimensionConverter) {
        // The DimensionConverter ends up in displayHelper. No other injector in this package fills
        // that field.
        musicSpeedFragment.displayHelper = dimensionConverter;
    }

    public static void injectCodec(MusicSpeedFragment musicSpeedFragment, VideoThumbnailCache videoThumbnailCache) {
        // This field is named videoThumbnailCache, while AudioActivity stores the same type as
        // frameThumbnailProvider.
        musicSpeedFragment.videoThumbnailCache = videoThumbnailCache;
    }

    public static void injectViewModel(MusicSpeedFragment musicSpeedFragment, EditorViewModel2 mediaViewModel) {
        musicSpeedFragment.mediaViewModel = mediaViewModel;
    }

    public static void injectTimer(MusicSpeedFragment musicSpeedFragment, MenuViewModel menuViewModel) {
        // The MenuViewModel is stored as menuViewModel here, but AudioActivity holds the same type
        // in submenuViewModel.
        musicSpeedFragment.menuViewModel = menuViewModel;
    }
}
