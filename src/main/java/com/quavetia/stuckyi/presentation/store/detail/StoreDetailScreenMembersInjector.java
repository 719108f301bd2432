package com.quavetia.stuckyi.presentation.store.detail;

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
 * Static setters for StoreItemDetailFragment2's injected fields. Each is a bare assignment, so
 * their relative order does not matter.
 */
public final class StoreDetailScreenMembersInjector implements MembersInjector<StoreItemDetailFragment2> {
    public static void injectNavigator(StoreItemDetailFragment2 storeItemDetailFragment2, AnalyticsDispatcher analyticsDispatcher) {
        storeItemDetailFragment2.analyticsExecutor = analyticsDispatcher;
    }

    /**
     * injectCoordinator fills audioSamplingProvider with the WaveformCache.
     */
    public static void injectCoordinator(StoreItemDetailFragment2 storeItemDetailFragment2, WaveformCache waveformCache) {
        storeItemDetailFragment2.audioSamplingProvider = waveformCache;
    }

    public static void injectDownloader(StoreItemDetailFragment2 storeItemDetailFragment2, ContentsDownloadMediator contentsDownloadMediator) {
        storeItemDetailFragment2.contentsDownloadMediator = contentsDownloadMediator;
    }

    /**
     * The dialog provider goes into epidemicLicensePopupInfoFragmentController.
     */
    public static void injectComponent(StoreItemDetailFragment2 storeItemDetailFragment2, LazyFragmentProvider<EpidemicAccountDialog> lazyFragmentProvider) {
        storeItemDetailFragment2.epidemicLicensePopupInfoFragmentController = lazyFragmentProvider;
    }

    /**
     * injectMediaPlayer fills fileProvider.
     */
    public static void injectMediaPlayer(StoreItemDetailFragment2 storeItemDetailFragment2, FileCachePaths fileCachePaths) {
        storeItemDetailFragment2.fileProvider = fileCachePaths;
    }

    /**
     * injectEventTracker fills musicLogger.
     */
    public static void injectEventTracker(StoreItemDetailFragment2 storeItemDetailFragment2, StatisticsHub musicLogger) {
        storeItemDetailFragment2.musicLogger = musicLogger;
    }

    /**
     * Fills schemeDispatcher with the SchemeRouter2.
     */
    public static void injectSchemeRouter(StoreItemDetailFragment2 storeItemDetailFragment2, SchemeRouter2 schemeRouter2) {
        storeItemDetailFragment2.schemeDispatcher = schemeRouter2;
    }

    public static void injectPresenter(StoreItemDetailFragment2 storeItemDetailFragment2, StoreDetailViewModel storeDetailViewModel) {
        storeItemDetailFragment2.storeItemDetailViewModel = storeDetailViewModel;
    }
}
