package com.quavetia.stuckyi.presentation.project;

import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

/**
 * These are independent field setters for BannerPageFragment. They may run in any order, and a
 * null argument is stored as given.
 */
public final class ProjectRecordInjector implements MembersInjector<BannerPageFragment> {
    
    /**
     * The dispatcher is stored in analyticsExecutor.
     */
    public static void injectAnalyticsDispatcher(BannerPageFragment bannerPageFragment, AnalyticsDispatcher analyticsDispatcher) {
        bannerPageFragment.analyticsExecutor = analyticsDispatcher;
    }
    
    public static void injectBannerViewModel(BannerPageFragment bannerPageFragment, BannerViewModel bannerViewModel) {
        bannerPageFragment.bannerViewModel = bannerViewModel;
    }
    
    public static void injectScheme(BannerPageFragment bannerPageFragment, SchemeRouter2 schemeRouter2) {
        // The router is stored in schemeDispatcher.
        bannerPageFragment.schemeDispatcher = schemeRouter2;
    }
}
