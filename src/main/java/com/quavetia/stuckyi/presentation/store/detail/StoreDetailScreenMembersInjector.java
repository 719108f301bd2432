/*
 * Dagger members injector for StoreDetailFragment2. It keeps eight providers, and injectMembers
 * asks each for one value and stores it in the fragment through the public static setters below,
 * which callers can also use one at a time. No step runs after the assignments, unlike the
 * view-model injectors that end with an initialization call, so the fragment starts any work
 * itself. Several setter names describe a role rather than the type they store, so read the
 * assigned field, not the method name.
 */
package com.quavetia.stuckyi.presentation.store.detail;

import javax.inject.Provider;

import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.common.component.LazyFragmentProvider;
import com.quavetia.stuckyi.common.downloader.ContentsDownloadMediator;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.statistics.StatisticsHub;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;
import unnamed.EpidemicAccountDialog;
import unnamed.WaveformCache;

/**
 * Static setters for StoreDetailFragment2's injected fields. Each is a bare assignment, so
 * their relative order does not matter.
 */
public final class StoreDetailScreenMembersInjector implements MembersInjector<StoreDetailFragment2> {
    /**
     * Feeds analyticsExecutor.
     */
    private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
    /**
     * Feeds audioSamplingProvider through injectCoordinator.
     */
    private final Provider<WaveformCache> waveformCacheProvider;
    private final Provider<ContentsDownloadMediator> contentsDownloadMediatorProvider;
    /**
     * Provider of a provider: the fragment receives the LazyFragmentProvider itself, not an
     * EpidemicAccountDialog.
     */
    private final Provider<LazyFragmentProvider<EpidemicAccountDialog>> lazyFragmentProviderProvider;
    /**
     * Feeds fileProvider through injectMediaPlayer.
     */
    private final Provider<FileCachePaths> fileCachePathsProvider;
    /**
     * StatisticsHub source, stored as musicLogger.
     */
    private final Provider<StatisticsHub> musicLoggerProvider;
    /**
     * Feeds schemeDispatcher.
     */
    private final Provider<SchemeRouter2> schemeRouter2Provider;
    /**
     * Feeds storeItemDetailViewModel.
     */
    private final Provider<StoreDetailViewModel> storeDetailViewModelProvider;

    public StoreDetailScreenMembersInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<WaveformCache> waveformCacheProvider, Provider<ContentsDownloadMediator> contentsDownloadMediatorProvider, Provider<LazyFragmentProvider<EpidemicAccountDialog>> lazyFragmentProviderProvider, Provider<FileCachePaths> fileCachePathsProvider, Provider<StatisticsHub> musicLoggerProvider, Provider<SchemeRouter2> schemeRouter2Provider, Provider<StoreDetailViewModel> storeDetailViewModelProvider) {
        this.analyticsDispatcherProvider = analyticsDispatcherProvider;
        this.waveformCacheProvider = waveformCacheProvider;
        this.contentsDownloadMediatorProvider = contentsDownloadMediatorProvider;
        this.lazyFragmentProviderProvider = lazyFragmentProviderProvider;
        this.fileCachePathsProvider = fileCachePathsProvider;
        this.musicLoggerProvider = musicLoggerProvider;
        this.schemeRouter2Provider = schemeRouter2Provider;
        this.storeDetailViewModelProvider = storeDetailViewModelProvider;
    }

    @Override
    public void injectMembers(StoreDetailFragment2 instance) {
        // Each provider is read exactly once per call; calling injectMembers twice replaces every
        // field with whatever the providers return at that time.
        injectNavigator(instance, analyticsDispatcherProvider.get());
        injectCoordinator(instance, waveformCacheProvider.get());
        injectDownloader(instance, contentsDownloadMediatorProvider.get());
        injectComponent(instance, lazyFragmentProviderProvider.get());
        injectMediaPlayer(instance, fileCachePathsProvider.get());
        injectEventTracker(instance, musicLoggerProvider.get());
        injectSchemeRouter(instance, schemeRouter2Provider.get());
        injectPresenter(instance, storeDetailViewModelProvider.get());
    }

    /**
     * Static equivalent of the constructor; arguments follow the same eight-provider order, and
     * because the eight generic types are distinct, a swap is a compile error.
     */
    public static StoreDetailScreenMembersInjector create(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<WaveformCache> waveformCacheProvider, Provider<ContentsDownloadMediator> contentsDownloadMediatorProvider, Provider<LazyFragmentProvider<EpidemicAccountDialog>> lazyFragmentProviderProvider, Provider<FileCachePaths> fileCachePathsProvider, Provider<StatisticsHub> musicLoggerProvider, Provider<SchemeRouter2> schemeRouter2Provider, Provider<StoreDetailViewModel> storeDetailViewModelProvider) {
        return new StoreDetailScreenMembersInjector(analyticsDispatcherProvider, waveformCacheProvider, contentsDownloadMediatorProvider, lazyFragmentProviderProvider, fileCachePathsProvider, musicLoggerProvider, schemeRouter2Provider, storeDetailViewModelProvider);
    }

    /**
     * Writes the AnalyticsDispatcher to analyticsExecutor; there is no null check, so a null is
     * stored as is.
     */
    public static void injectNavigator(StoreDetailFragment2 storeItemDetailFragment2, AnalyticsDispatcher analyticsDispatcher) {
        storeItemDetailFragment2.analyticsExecutor = analyticsDispatcher;
    }

    /**
     * Writes the WaveformCache to audioSamplingProvider.
     */
    public static void injectCoordinator(StoreDetailFragment2 storeItemDetailFragment2, WaveformCache waveformCache) {
        storeItemDetailFragment2.audioSamplingProvider = waveformCache;
    }

    /**
     * Writes the ContentsDownloadMediator to contentsDownloadMediator.
     */
    public static void injectDownloader(StoreDetailFragment2 storeItemDetailFragment2, ContentsDownloadMediator contentsDownloadMediator) {
        storeItemDetailFragment2.contentsDownloadMediator = contentsDownloadMediator;
    }

    /**
     * Writes the LazyFragmentProvider to epidemicLicensePopupInfoFragmentController.
     */
    public static void injectComponent(StoreDetailFragment2 storeItemDetailFragment2, LazyFragmentProvider<EpidemicAccountDialog> lazyFragmentProvider) {
        storeItemDetailFragment2.epidemicLicensePopupInfoFragmentController = lazyFragmentProvider;
    }

    /**
     * Writes the FileCachePaths to fileProvider.
     */
    public static void injectMediaPlayer(StoreDetailFragment2 storeItemDetailFragment2, FileCachePaths fileCachePaths) {
        storeItemDetailFragment2.fileProvider = fileCachePaths;
    }

    /**
     * Writes the StatisticsHub to musicLogger.
     */
    public static void injectEventTracker(StoreDetailFragment2 storeItemDetailFragment2, StatisticsHub musicLogger) {
        storeItemDetailFragment2.musicLogger = musicLogger;
    }

    /**
     * Writes the SchemeRouter2 to schemeDispatcher.
     */
    public static void injectSchemeRouter(StoreDetailFragment2 storeItemDetailFragment2, SchemeRouter2 schemeRouter2) {
        storeItemDetailFragment2.schemeDispatcher = schemeRouter2;
    }

    /**
     * Writes the StoreDetailViewModel to storeItemDetailViewModel.
     */
    public static void injectPresenter(StoreDetailFragment2 storeItemDetailFragment2, StoreDetailViewModel storeDetailViewModel) {
        storeItemDetailFragment2.storeItemDetailViewModel = storeDetailViewModel;
    }
}
