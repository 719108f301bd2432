/*
 * Dagger members injector for StoreItemListFragment2: injectMembers takes one value from each of
 * three providers and assigns it to the fragment through the static setters, with no null checks
 * and no follow-up initialization. The providers mirror ItemListAdapterMembersInjector, but the
 * destination fields here are named analyticsExecutor and requestManager instead of logger and
 * glide.
 */
package com.quavetia.stuckyi.presentation.store.itemlist;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;

import dagger.MembersInjector;

import unnamed.AnalyticsDispatcher;

public final class ItemListWidgetMembersInjector implements MembersInjector<StoreItemListFragment2> {
    private final Provider<AnalyticsDispatcher> analyticsDispatcherProvider;
    private final Provider<RequestManager> requestManagerProvider;
    private final Provider<StoreItemListViewModel> storeItemListViewModelProvider;

    public ItemListWidgetMembersInjector(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<RequestManager> requestManagerProvider, Provider<StoreItemListViewModel> storeItemListViewModelProvider) {
        this.analyticsDispatcherProvider = analyticsDispatcherProvider;
        this.requestManagerProvider = requestManagerProvider;
        this.storeItemListViewModelProvider = storeItemListViewModelProvider;
    }

    @Override
    public void injectMembers(StoreItemListFragment2 instance) {
        // Each provider is asked once per call; a second injectMembers call overwrites all three
        // fields.
        injectNavigator(instance, analyticsDispatcherProvider.get());
        injectImageLoader(instance, requestManagerProvider.get());
        injectViewModel(instance, storeItemListViewModelProvider.get());
    }

    /**
     * Static equivalent of the constructor; the three provider types are distinct, so misordered
     * arguments fail to compile.
     */
    public static ItemListWidgetMembersInjector create(Provider<AnalyticsDispatcher> analyticsDispatcherProvider, Provider<RequestManager> requestManagerProvider, Provider<StoreItemListViewModel> storeItemListViewModelProvider) {
        return new ItemListWidgetMembersInjector(analyticsDispatcherProvider, requestManagerProvider, storeItemListViewModelProvider);
    }

    /**
     * Writes the AnalyticsDispatcher into analyticsExecutor.
     */
    public static void injectNavigator(StoreItemListFragment2 storeItemListFragment2, AnalyticsDispatcher analyticsDispatcher) {
        storeItemListFragment2.analyticsExecutor = analyticsDispatcher;
    }

    /**
     * Writes the Glide RequestManager into requestManager.
     */
    public static void injectImageLoader(StoreItemListFragment2 storeItemListFragment2, RequestManager requestManager) {
        storeItemListFragment2.requestManager = requestManager;
    }

    /**
     * Writes the view model into storeItemListViewModel.
     */
    public static void injectViewModel(StoreItemListFragment2 storeItemListFragment2, StoreItemListViewModel storeItemListViewModel) {
        storeItemListFragment2.storeItemListViewModel = storeItemListViewModel;
    }
}
