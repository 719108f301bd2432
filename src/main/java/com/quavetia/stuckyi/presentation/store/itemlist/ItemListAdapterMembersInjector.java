/*
 * Dagger members injector for StoreItemListFragment: injectMembers asks each of its three
 * providers for one value and stores them in the fragment through the static setters. Nothing runs
 * after the assignments, and the setters do no null checks.
 */
package com.quavetia.stuckyi.presentation.store.itemlist;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class ItemListAdapterMembersInjector implements MembersInjector<StoreItemListFragment> {
    private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
    /**
     * Glide RequestManager source; the fragment keeps it in glide.
     */
    private final Provider<RequestManager> requestManagerProvider;
    /**
     * Feeds storeItemListViewModel.
     */
    private final Provider<StoreItemListViewModel> storeItemListViewModelProvider;

    public ItemListAdapterMembersInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<RequestManager> requestManagerProvider, Provider<StoreItemListViewModel> storeItemListViewModelProvider) {
        this.analyticsDispatcherProvider = analyticsDispatcherProvider;
        this.requestManagerProvider = requestManagerProvider;
        this.storeItemListViewModelProvider = storeItemListViewModelProvider;
    }

    @Override
    public void injectMembers(StoreItemListFragment instance) {
        // Each provider is read once per call, in field-declaration order.
        injectNavigator(instance, analyticsDispatcherProvider.get());
        injectImageLoader(instance, requestManagerProvider.get());
        injectViewModel(instance, storeItemListViewModelProvider.get());
    }

    /**
     * Static equivalent of the constructor.
     */
    public static ItemListAdapterMembersInjector create(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<RequestManager> requestManagerProvider, Provider<StoreItemListViewModel> storeItemListViewModelProvider) {
        return new ItemListAdapterMembersInjector(analyticsDispatcherProvider, requestManagerProvider, storeItemListViewModelProvider);
    }

    /**
     * Writes the AnalyticsDispatcher into the fragment's logger field.
     */
    public static void injectNavigator(StoreItemListFragment storeItemListFragment, AnalyticsDispatcher analyticsDispatcher) {
        storeItemListFragment.logger = analyticsDispatcher;
    }

    /**
     * Writes the Glide RequestManager into glide.
     */
    public static void injectImageLoader(StoreItemListFragment storeItemListFragment, RequestManager requestManager) {
        storeItemListFragment.glide = requestManager;
    }

    /**
     * Writes the StoreItemListViewModel into storeItemListViewModel.
     */
    public static void injectViewModel(StoreItemListFragment storeItemListFragment, StoreItemListViewModel storeItemListViewModel) {
        storeItemListFragment.storeItemListViewModel = storeItemListViewModel;
    }
}
