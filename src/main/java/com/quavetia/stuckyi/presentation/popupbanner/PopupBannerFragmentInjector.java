/*
 * Fills the analytics dispatcher, cache paths, Glide request manager and scheme router fields of a
 * PopupBannerFragment. Each injectMembers call reads the four providers once, in that order, and
 * passes each value to a public static setter that assigns a single field. The setters hold no
 * state, so component code may call them without an injector instance.
 */
package com.quavetia.stuckyi.presentation.popupbanner;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;
import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class PopupBannerFragmentInjector implements MembersInjector<PopupBannerFragment> {
    private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
    private final Provider<FileCachePaths> fileCachePathsProvider;
    private final Provider<RequestManager> requestManagerProvider;
    private final Provider<SchemeRouter2> schemeRouter2Provider;

    public PopupBannerFragmentInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<FileCachePaths> fileCachePathsProvider, Provider<RequestManager> requestManagerProvider, Provider<SchemeRouter2> schemeRouter2Provider) {
        this.analyticsDispatcherProvider = analyticsDispatcherProvider;
        this.fileCachePathsProvider = fileCachePathsProvider;
        this.requestManagerProvider = requestManagerProvider;
        this.schemeRouter2Provider = schemeRouter2Provider;
    }

    @Override
    public void injectMembers(PopupBannerFragment instance) {
        // Providers are read only here, never in the constructor; a provider that throws leaves
        // the later fields unassigned.
        injectTracker(instance, analyticsDispatcherProvider.get());
        injectMediaSession(instance, fileCachePathsProvider.get());
        injectRequestManager(instance, requestManagerProvider.get());
        injectScheme(instance, schemeRouter2Provider.get());
    }

    public static PopupBannerFragmentInjector create(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<FileCachePaths> fileCachePathsProvider, Provider<RequestManager> requestManagerProvider, Provider<SchemeRouter2> schemeRouter2Provider) {
        return new PopupBannerFragmentInjector(analyticsDispatcherProvider, fileCachePathsProvider, requestManagerProvider, schemeRouter2Provider);
    }

    
    public static void injectTracker(PopupBannerFragment popupBannerFragment, AnalyticsDispatcher analyticsDispatcher) {
        // The dispatcher is stored in eventTracker, a name used only by this fragment among the
        // popup banner classes shown.
        popupBannerFragment.eventTracker = analyticsDispatcher;
    }
    
    public static void injectMediaSession(PopupBannerFragment popupBannerFragment, FileCachePaths fileCachePaths) {
        // FileCachePaths goes into internalFileProvider.
        popupBannerFragment.internalFileProvider = fileCachePaths;
    }
    
    public static void injectRequestManager(PopupBannerFragment popupBannerFragment, RequestManager requestManager) {
        popupBannerFragment.requestManager = requestManager;
    }
    
    public static void injectScheme(PopupBannerFragment popupBannerFragment, SchemeRouter2 schemeRouter2) {
        // The router is stored in schemeDispatcher.
        popupBannerFragment.schemeDispatcher = schemeRouter2;
    }
}
