/*
 * Dagger members injector for AudioActivity. It keeps one Provider per dependency, and
 * injectMembers pulls a single instance from each and writes it straight into one of seven
 * activity fields, with no init call afterwards. The activity's fields stay unset until
 * injectMembers has run. The public static inject* helpers let other code set one field at a time,
 * and create() only wraps the constructor.
 */
package com.quavetia.stuckyi.presentation.audio;

import javax.inject.Provider;

import com.quavetia.plugin.media.codec.common.VideoThumbnailCache;
import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.MenuViewModel;
import unnamed.WaveformCache;

public final class AudioActivityInjector implements MembersInjector<AudioActivity> {
    private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
    private final Provider<WaveformCache> waveformCacheProvider;
    private final Provider<VideoThumbnailCache> videoThumbnailCacheProvider;
    private final Provider<FileCachePaths> fileCachePathsProvider;
    private final Provider<EditorViewModel2> mediaViewModelProvider;
    private final Provider<AppPreferences> appPreferencesProvider;
    private final Provider<MenuViewModel> menuViewModelProvider;

    /**
     * The Providers are only stored here. Nothing is resolved until injectMembers runs, so each
     * injection receives whatever instance each Provider returns at that moment.
     */
    public AudioActivityInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<WaveformCache> waveformCacheProvider, Provider<VideoThumbnailCache> videoThumbnailCacheProvider, Provider<FileCachePaths> fileCachePathsProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<AppPreferences> appPreferencesProvider, Provider<MenuViewModel> menuViewModelProvider) {
        this.analyticsDispatcherProvider = analyticsDispatcherProvider;
        this.waveformCacheProvider = waveformCacheProvider;
        this.videoThumbnailCacheProvider = videoThumbnailCacheProvider;
        this.fileCachePathsProvider = fileCachePathsProvider;
        this.mediaViewModelProvider = mediaViewModelProvider;
        this.appPreferencesProvider = appPreferencesProvider;
        this.menuViewModelProvider = menuViewModelProvider;
    }

    @Override
    public void injectMembers(AudioActivity instance) {
        // Each Provider gets exactly one get() call per injection, in this fixed order. Every
        // helper writes a different field, so the order matters only if a Provider's get() has
        // side effects.
        injectSettings(instance, analyticsDispatcherProvider.get());
        injectStore(instance, waveformCacheProvider.get());
        injectCodec(instance, videoThumbnailCacheProvider.get());
        injectMediaSource(instance, fileCachePathsProvider.get());
        injectViewModel(instance, mediaViewModelProvider.get());
        injectComponent(instance, appPreferencesProvider.get());
        injectTracker(instance, menuViewModelProvider.get());
    }

    public static AudioActivityInjector create(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<WaveformCache> waveformCacheProvider, Provider<VideoThumbnailCache> videoThumbnailCacheProvider, Provider<FileCachePaths> fileCachePathsProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<AppPreferences> appPreferencesProvider, Provider<MenuViewModel> menuViewModelProvider) {
        return new AudioActivityInjector(analyticsDispatcherProvider, waveformCacheProvider, videoThumbnailCacheProvider, fileCachePathsProvider, mediaViewModelProvider, appPreferencesProvider, menuViewModelProvider);
    }

    public static void injectSettings(AudioActivity audioActivity, AnalyticsDispatcher analyticsDispatcher) {
        // Each helper's name differs from the field it sets, so trace by the assigned field. Here
        // the AnalyticsDispatcher ends up in analyticsExecutor, the same field name the other
        // audio injectors in this package fill.
        audioActivity.analyticsExecutor = analyticsDispatcher;
    }

    public static void injectStore(AudioActivity audioActivity, WaveformCache waveformCache) {
        // AudioMarkFragment, MusicSpeedFragment and AudioDetailFragment get a WaveformCache in a
        // field of this same name. Whether they share one instance depends on how the Provider is
        // scoped, not on this class.
        audioActivity.audioSamplingProvider = waveformCache;
    }

    public static void injectCodec(AudioActivity audioActivity, VideoThumbnailCache videoThumbnailCache) {
        // MusicSpeedFragment stores the same VideoThumbnailCache type in a field named
        // videoThumbnailCache, so a search by one field name will not find the other.
        audioActivity.frameThumbnailProvider = videoThumbnailCache;
    }

    public static void injectMediaSource(AudioActivity audioActivity, FileCachePaths fileCachePaths) {
        audioActivity.internalFileProvider = fileCachePaths;
    }

    public static void injectViewModel(AudioActivity audioActivity, EditorViewModel2 mediaViewModel) {
        // EditorViewModel2 always goes into mediaViewModel, in this class and in every other audio
        // injector here that fills it.
        audioActivity.mediaViewModel = mediaViewModel;
    }

    public static void injectComponent(AudioActivity audioActivity, AppPreferences appPreferences) {
        audioActivity.stuckyiPreference = appPreferences;
    }

    public static void injectTracker(AudioActivity audioActivity, MenuViewModel menuViewModel) {
        // The MenuViewModel is stored as submenuViewModel here, while MusicSpeedFragment stores
        // the same type as menuViewModel.
        audioActivity.submenuViewModel = menuViewModel;
    }
}
