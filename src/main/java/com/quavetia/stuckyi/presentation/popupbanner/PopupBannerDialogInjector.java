/*
 * Fills four fields of a PopupBannerDialog: an analytics dispatcher, FileCachePaths, the Glide
 * request manager and the scheme router. The component builds one injector through create; each
 * injectMembers call reads every provider once, in that order, and writes the results through
 * static setters that generated code can also call individually.
 */
package com.quavetia.stuckyi.presentation.popupbanner;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;
import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class PopupBannerDialogInjector implements MembersInjector<PopupBannerDialog> {
    private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
    private final Provider<FileCachePaths> fileCachePathsProvider;
    private final Provider<RequestManager> requestManagerProvider;
    private final Provider<SchemeRouter2> schemeRouter2Provider;

    public PopupBannerDialogInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<FileCachePaths> fileCachePathsProvider, Provider<RequestManager> requestManagerProvider, Provider<SchemeRouter2> schemeRouter2Provider) {
        this.analyticsDispatcherProvider = analyticsDispatcherProvider;
        this.fileCachePathsProvider = fileCachePathsProvider;
        this.requestManagerProvider = requestManagerProvider;
        this.schemeRouter2Provider = schemeRouter2Provider;
    }

    @Override
    public void injectMembers(PopupBannerDialog instance) {
        // Values come from the providers at injection time; if one provider throws, the fields
        // after it are never written.
        injectTracker(instance, analyticsDispatcherProvider.get());
        injectMediaSession(instance, fileCachePathsProvider.get());
        injectRequestManager(instance, requestManagerProvider.get());
        injectScheme(instance, schemeRouter2Provider.get());
    }

    public static PopupBannerDialogInjector create(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<FileCachePaths> fileCachePathsProvider, Provider<RequestManager> requestManagerProvider, Provider<SchemeRouter2> schemeRouter2Provider) {
        return new PopupBannerDialogInjector(analyticsDispatcherProvider, fileCachePathsProvider, requestManagerProvider, schemeRouter2Provider);
    }

    
    public static void injectTracker(PopupBannerDialog popupBannerDialog, AnalyticsDispatcher analyticsDispatcher) {
        // The dispatcher is stored in analyticsExecutor, not in a field named after the tracker.
        popupBannerDialog.analyticsExecutor = analyticsDispatcher;
    }
    
    public static void injectMediaSession(PopupBannerDialog popupBannerDialog, FileCachePaths fileCachePaths) {
        // FileCachePaths lands in internalFileProvider despite the setter name.
        popupBannerDialog.internalFileProvider = fileCachePaths;
    }
    
    public static void injectRequestManager(PopupBannerDialog popupBannerDialog, RequestManager requestManager) {
        popupBannerDialog.requestManager = requestManager;
    }
    
    public static void injectScheme(PopupBannerDialog popupBannerDialog, SchemeRouter2 schemeRouter2) {
        // The router goes into schemeDispatcher.
        popupBannerDialog.schemeDispatcher = schemeRouter2;
    }
}
