/*
 * Fills the analytics dispatcher, banner view model and scheme router fields of a
 * BannerPageFragment. Each injectMembers call reads the three providers in that order and assigns
 * the results through static setters that component code may also call one at a time.
 */
package com.quavetia.stuckyi.presentation.project;

import javax.inject.Provider;

import com.quavetia.stuckyi.data.scheme.SchemeRouter2;
import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class ProjectRecordInjector implements MembersInjector<BannerPageFragment> {
    private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
    private final Provider<BannerViewModel> bannerViewModelProvider;
    private final Provider<SchemeRouter2> schemeRouter2Provider;

    public ProjectRecordInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<BannerViewModel> bannerViewModelProvider, Provider<SchemeRouter2> schemeRouter2Provider) {
        this.analyticsDispatcherProvider = analyticsDispatcherProvider;
        this.bannerViewModelProvider = bannerViewModelProvider;
        this.schemeRouter2Provider = schemeRouter2Provider;
    }

    @Override
    public void injectMembers(BannerPageFragment instance) {
        // Each provider is read here, at injection time, and a throwing provider stops the later
        // assignments.
        injectAnalyticsDispatcher(instance, analyticsDispatcherProvider.get());
        injectBannerViewModel(instance, bannerViewModelProvider.get());
        injectScheme(instance, schemeRouter2Provider.get());
    }

    public static ProjectRecordInjector create(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<BannerViewModel> bannerViewModelProvider, Provider<SchemeRouter2> schemeRouter2Provider) {
        return new ProjectRecordInjector(analyticsDispatcherProvider, bannerViewModelProvider, schemeRouter2Provider);
    }

    
    public static void injectAnalyticsDispatcher(BannerPageFragment bannerPageFragment, AnalyticsDispatcher analyticsDispatcher) {
        // The dispatcher is stored in analyticsExecutor.
        bannerPageFragment.analyticsExecutor = analyticsDispatcher;
    }
    
    public static void injectBannerViewModel(BannerPageFragment bannerPageFragment, BannerViewModel bannerViewModel) {
        // The banner view model comes from its own provider, so whether it is shared with other
        // screens depends on how that provider is bound.
        bannerPageFragment.bannerViewModel = bannerViewModel;
    }
    
    public static void injectScheme(BannerPageFragment bannerPageFragment, SchemeRouter2 schemeRouter2) {
        // The router is stored in schemeDispatcher.
        bannerPageFragment.schemeDispatcher = schemeRouter2;
    }
}
