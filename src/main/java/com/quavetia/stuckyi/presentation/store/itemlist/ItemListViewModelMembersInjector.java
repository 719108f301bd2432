/*
 * Dagger members injector for StoreItemListViewModel: injectMembers stores one StoreRepository and
 * one StoreFavoriteManager in the view model, then calls initializeViewModel.
 * ItemListViewModelFactory uses the same static setters in the same order, so both creation paths
 * set the same fields and start the same observation.
 */
package com.quavetia.stuckyi.presentation.store.itemlist;

import javax.inject.Provider;

import dagger.MembersInjector;

import unnamed.StoreFavoriteManager;
import unnamed.StoreRepository;

public final class ItemListViewModelMembersInjector implements MembersInjector<StoreItemListViewModel> {
    private final Provider<StoreRepository> storeViewModel2Provider;
    private final Provider<StoreFavoriteManager> repositoryProvider;

    public ItemListViewModelMembersInjector(Provider<StoreRepository> storeViewModel2Provider, Provider<StoreFavoriteManager> repositoryProvider) {
        this.storeViewModel2Provider = storeViewModel2Provider;
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public void injectMembers(StoreItemListViewModel instance) {
        injectPreferences(instance, storeViewModel2Provider.get());
        injectCacheRepository(instance, repositoryProvider.get());
        // Stays after both assignments so observeSelectedType runs with both fields set.
        initializeViewModel(instance);
    }

    public static ItemListViewModelMembersInjector create(Provider<StoreRepository> storeViewModel2Provider, Provider<StoreFavoriteManager> repositoryProvider) {
        return new ItemListViewModelMembersInjector(storeViewModel2Provider, repositoryProvider);
    }

    /**
     * Writes the StoreRepository into storeRepository.
     */
    public static void injectPreferences(StoreItemListViewModel storeItemListViewModel, StoreRepository storeViewModel2) {
        storeItemListViewModel.storeRepository = storeViewModel2;
    }

    /**
     * Writes the StoreFavoriteManager into storeFavoriteManager.
     */
    public static void injectCacheRepository(StoreItemListViewModel storeItemListViewModel, StoreFavoriteManager repository) {
        storeItemListViewModel.storeFavoriteManager = repository;
    }

    /**
     * No guard against repeats: every call invokes observeSelectedType again.
     */
    public static void initializeViewModel(StoreItemListViewModel storeItemListViewModel) {
        storeItemListViewModel.observeSelectedType();
    }
}
