/*
 * Fills four fields of a FullPopupBannerDialog: an analytics dispatcher, the cache path holder,
 * the Glide request manager and the scheme router. Each injectMembers call fetches one value per
 * provider, in that order, and passes it to a static setter; component code may also call the
 * setters on their own. Setter names do not match the target fields, which are named beside each
 * setter.
 */
package com.quavetia.stuckyi.presentation.popupbanner;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;
import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class FullPopupBannerDialogInjector implements MembersInjector<FullPopupBannerDialog> {
    private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
    private final Provider<FileCachePaths> fileCachePathsProvider;
    private final Provider<RequestManager> requestManagerProvider;
    private final Provider<SchemeRouter2> schemeRouter2Provider;

    public FullPopupBannerDialogInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<FileCachePaths> fileCachePathsProvider, Provider<RequestManager> requestManagerProvider, Provider<SchemeRouter2> schemeRouter2Provider) {
        this.analyticsDispatcherProvider = analyticsDispatcherProvider;
        this.fileCachePathsProvider = fileCachePathsProvider;
        this.requestManagerProvider = requestManagerProvider;
        this.schemeRouter2Provider = schemeRouter2Provider;
    }

    @Override
    public void injectMembers(FullPopupBannerDialog instance) {
        // Providers are asked here, at injection time, not in the constructor; a provider that
        // throws leaves the later fields unassigned.
        injectExtraTracker(instance, analyticsDispatcherProvider.get());
        injectMediaSession(instance, fileCachePathsProvider.get());
        injectRequestManager(instance, requestManagerProvider.get());
        injectScheme(instance, schemeRouter2Provider.get());
    }

    public static FullPopupBannerDialogInjector create(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<FileCachePaths> fileCachePathsProvider, Provider<RequestManager> requestManagerProvider, Provider<SchemeRouter2> schemeRouter2Provider) {
        return new FullPopupBannerDialogInjector(analyticsDispatcherProvider, fileCachePathsProvider, requestManagerProvider, schemeRouter2Provider);
    }

    
    public static void injectExtraTracker(FullPopupBannerDialog fullPopupBannerDialog, AnalyticsDispatcher analyticsDispatcher) {
        // The dispatcher goes into analyticsExecutor.
        fullPopupBannerDialog.analyticsExecutor = analyticsDispatcher;
    }
    
    public static void injectMediaSession(FullPopupBannerDialog fullPopupBannerDialog, FileCachePaths fileCachePaths) {
        // The cache paths go into internalFileProvider, although the setter is named
        // injectMediaSession.
        fullPopupBannerDialog.internalFileProvider = fileCachePaths;
    }
    
    public static void injectRequestManager(FullPopupBannerDialog fullPopupBannerDialog, RequestManager requestManager) {
        fullPopupBannerDialog.requestManager = requestManager;
    }
    
    public static void injectScheme(FullPopupBannerDialog fullPopupBannerDialog, SchemeRouter2 schemeRouter2) {
        // The router lands in schemeDispatcher.
        fullPopupBannerDialog.schemeDispatcher = schemeRouter2;
    }
}
