package com.quavetia.stuckyi.presentation.store.detail;

import com.quavetia.stuckyi.common.downloader.ContentsDownloadMediator;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

/**
 * Static setters Dagger calls to fill StoreItemDetailFragment's injected fields. Each is a bare
 * assignment with no null check.
 */
public final class StoreDetailFragmentMembersInjector implements MembersInjector<StoreItemDetailFragment> {
    /**
     * Fills analyticsExecutor with the AnalyticsDispatcher.
     */
    public static void injectNavigator(StoreItemDetailFragment storeDetailFragment, AnalyticsDispatcher analyticsLogger) {
        storeDetailFragment.analyticsExecutor = analyticsLogger;
    }

    public static void injectSchemeRouter(StoreItemDetailFragment storeDetailFragment, SchemeRouter2 schemeRouter2) {
        storeDetailFragment.schemeDispatcher = schemeRouter2;
    }

    /**
     * Fills contentsDownloadMediator.
     */
    public static void injectDownloader(StoreItemDetailFragment storeDetailFragment, ContentsDownloadMediator mediator) {
        storeDetailFragment.contentsDownloadMediator = mediator;
    }

    /**
     * Fills storeItemDetailViewModel with the given view model.
     */
    public static void injectPresenter(StoreItemDetailFragment storeDetailFragment, StoreDetailViewModel storeDetailViewModel) {
        storeDetailFragment.storeItemDetailViewModel = storeDetailViewModel;
    }
}
