package com.quavetia.stuckyi.presentation.store.itemlist;

import dagger.MembersInjector;

import unnamed.StoreFavoriteManager;
import unnamed.StoreRepository;

public final class ItemListViewModelMembersInjector implements MembersInjector<StoreItemListViewModel> {
    public static void injectPreferences(StoreItemListViewModel storeItemListViewModel, StoreRepository storeViewModel2) {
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
