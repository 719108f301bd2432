package com.quavetia.stuckyi.presentation.popupbanner;

import com.bumptech.glide.RequestManager;
import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.data.scheme.SchemeRouter2;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

/**
 * These are independent field setters for PopupBannerDialogFragment. They may run in any order,
 * and none checks for null.
 */
public final class PopupBannerDialogFragmentInjector implements MembersInjector<PopupBannerDialogFragment> {
    
    /**
     * The AnalyticsDispatcher is stored in sessionHelper here, a field name that differs from the
     * other popup classes.
     */
    public static void injectTracker(PopupBannerDialogFragment popupBannerDialogFragment, AnalyticsDispatcher analyticsDispatcher) {
        popupBannerDialogFragment.sessionHelper = analyticsDispatcher;
    }
    
    /**
     * The FileCachePaths instance is stored in internalFileProvider, which the method name does
     * not reflect.
     */
    public static void injectMediaSession(PopupBannerDialogFragment popupBannerDialogFragment, FileCachePaths fileCachePaths) {
        popupBannerDialogFragment.internalFileProvider = fileCachePaths;
    }
    
    public static void injectRequestManager(PopupBannerDialogFragment popupBannerDialogFragment, RequestManager requestManager) {
        popupBannerDialogFragment.requestManager = requestManager;
    }
    
    /**
     * The router is stored in schemeResolver, while the sibling injectors use schemeDispatcher.
     */
    public static void injectScheme(PopupBannerDialogFragment popupBannerDialogFragment, SchemeRouter2 schemeRouter2) {
        popupBannerDialogFragment.schemeResolver = schemeRouter2;
    }
}
