/*
 * Fills the analytics dispatcher, cache paths, Glide request manager and scheme router fields of a
 * PopupBannerDialogFragment. It takes the same four providers as the other popup banner injectors;
 * each injectMembers call reads them once, in that order, and hands each result to a public static
 * setter that writes one field. Only the target field names differ between these injectors.
 */
package com.quavetia.stuckyi.presentation.popupbanner;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;
import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class PopupBannerDialogFragmentInjector implements MembersInjector<PopupBannerDialogFragment> {
    private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
    private final Provider<FileCachePaths> fileCachePathsProvider;
    private final Provider<RequestManager> requestManagerProvider;
    private final Provider<SchemeRouter2> schemeRouter2Provider;

    public PopupBannerDialogFragmentInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<FileCachePaths> fileCachePathsProvider, Provider<RequestManager> requestManagerProvider, Provider<SchemeRouter2> schemeRouter2Provider) {
        this.analyticsDispatcherProvider = analyticsDispatcherProvider;
        this.fileCachePathsProvider = fileCachePathsProvider;
        this.requestManagerProvider = requestManagerProvider;
        this.schemeRouter2Provider = schemeRouter2Provider;
    }

    @Override
    public void injectMembers(PopupBannerDialogFragment instance) {
        // Each get runs just before its assignment, so a failing provider stops the sequence and
        // leaves the remaining fields unset.
        injectTracker(instance, analyticsDispatcherProvider.get());
        injectMediaSession(instance, fileCachePathsProvider.get());
        injectRequestManager(instance, requestManagerProvider.get());
        injectScheme(instance, schemeRouter2Provider.get());
    }

    public static PopupBannerDialogFragmentInjector create(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<FileCachePaths> fileCachePathsProvider, Provider<RequestManager> requestManagerProvider, Provider<SchemeRouter2> schemeRouter2Provider) {
        return new PopupBannerDialogFragmentInjector(analyticsDispatcherProvider, fileCachePathsProvider, requestManagerProvider, schemeRouter2Provider);
    }

    
    public static void injectTracker(PopupBannerDialogFragment popupBannerDialogFragment, AnalyticsDispatcher analyticsDispatcher) {
        // Stored in the fragment's analyticsDispatcher field.
        popupBannerDialogFragment.analyticsDispatcher = analyticsDispatcher;
    }
    
    public static void injectMediaSession(PopupBannerDialogFragment popupBannerDialogFragment, FileCachePaths fileCachePaths) {
        // The setter name suggests a media session, but it writes the FileCachePaths into
        // internalFileProvider.
        popupBannerDialogFragment.internalFileProvider = fileCachePaths;
    }
    
    public static void injectRequestManager(PopupBannerDialogFragment popupBannerDialogFragment, RequestManager requestManager) {
        popupBannerDialogFragment.requestManager = requestManager;
    }
    
    public static void injectScheme(PopupBannerDialogFragment popupBannerDialogFragment, SchemeRouter2 schemeRouter2) {
        // This class stores the router in schemeResolver, where the other popup banner classes use
        // schemeDispatcher.
        popupBannerDialogFragment.schemeResolver = schemeRouter2;
    }
}
