package com.quavetia.stuckyi.presentation.store.itemlist;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

/**
 * Targets StoreItemListFragment. The AnalyticsDispatcher goes to logger and the RequestManager to
 * glide; the names differ from ItemListWidgetMembersInjector's.
 */
public final class ItemListAdapterMembersInjector implements MembersInjector<StoreItemListFragment> {
    public static void injectNavigator(StoreItemListFragment storeItemListFragment, AnalyticsDispatcher analyticsDispatcher) {
        storeItemListFragment.logger = analyticsDispatcher;
    }

    public static void injectImageLoader(StoreItemListFragment storeItemListFragment, RequestManager requestManager) {
        storeItemListFragment.glide = requestManager;
    }

    public static void injectViewModel(StoreItemListFragment storeItemListFragment, StoreItemListViewModel storeItemListViewModel) {
        storeItemListFragment.storeItemListViewModel = storeItemListViewModel;
    }
}
