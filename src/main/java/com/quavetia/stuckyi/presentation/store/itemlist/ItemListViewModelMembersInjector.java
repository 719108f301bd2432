package com.quavetia.stuckyi.presentation.store.itemlist;

import dagger.MembersInjector;

import unnamed.StoreFavoriteManager;
import unnamed.StoreViewModel2;

public final class ItemListViewModelMembersInjector implements MembersInjector<StoreItemListViewModel> {
    public static void injectPreferences(StoreItemListViewModel storeItemListViewModel, StoreViewModel2 storeViewModel2) {
        storeItemListViewModel.storeRepository = storeViewModel2;
    }

    /**
     * injectCacheRepository fills tracker with the StoreFavoriteManager.
     */
    public static void injectCacheRepository(StoreItemListViewModel storeItemListViewModel, StoreFavoriteManager repository) {
        storeItemListViewModel.tracker = repository;
    }

    /**
     * Call after both setters, because it starts observeSelectedType.
     */
    public static void initializeViewModel(StoreItemListViewModel storeItemListViewModel) {
        storeItemListViewModel.observeSelectedType();
    }
}
