package com.quavetia.stuckyi.presentation.store.itemlist;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

/**
 * Targets StoreItemListFragment2. The dispatcher goes to analyticsExecutor and the RequestManager
 * to requestManager, unlike ItemListAdapterMembersInjector's logger and glide.
 */
public final class ItemListWidgetMembersInjector implements MembersInjector<StoreItemListFragment2> {
    public static void injectNavigator(StoreItemListFragment2 storeItemListFragment2, AnalyticsDispatcher analyticsDispatcher) {
        storeItemListFragment2.analyticsExecutor = analyticsDispatcher;
    }

    public static void injectImageLoader(StoreItemListFragment2 storeItemListFragment2, RequestManager requestManager) {
        storeItemListFragment2.requestManager = requestManager;
    }

    public static void injectViewModel(StoreItemListFragment2 storeItemListFragment2, StoreItemListViewModel storeItemListViewModel) {
        storeItemListFragment2.storeItemListViewModel = storeItemListViewModel;
    }
}
