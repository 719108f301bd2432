/*
 * Dagger factory that builds a new StoreItemListViewModel on every get(): createViewModel passes
 * the Application to the constructor, sets the repository and favorite-manager fields through
 * ItemListViewModelMembersInjector's static setters, and calls initializeViewModel last.
 */
package com.quavetia.stuckyi.presentation.store.itemlist;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;
import unnamed.StoreFavoriteManager;
import unnamed.StoreRepository;

public final class ItemListViewModelFactory implements Factory<StoreItemListViewModel> {
    private final Provider<Application> application;
    /**
     * Source for storeRepository.
     */
    private final Provider<StoreRepository> preferences;
    /**
     * Source for storeFavoriteManager.
     */
    private final Provider<StoreFavoriteManager> cacheRepository;

    public ItemListViewModelFactory(Provider<Application> provider, Provider<StoreRepository> provider2, Provider<StoreFavoriteManager> provider3) {
        this.application = provider;
        this.preferences = provider2;
        this.cacheRepository = provider3;
    }

    public static ItemListViewModelFactory create(Provider<Application> provider, Provider<StoreRepository> provider2, Provider<StoreFavoriteManager> provider3) {
        return new ItemListViewModelFactory(provider, provider2, provider3);
    }

    /**
     * Each provider's get() is called once per view model, Application first.
     */
    public static StoreItemListViewModel createViewModel(Provider<Application> provider, Provider<StoreRepository> prePref, Provider<StoreFavoriteManager> repo) {
        StoreItemListViewModel storeItemListViewModel = new StoreItemListViewModel(provider.get());
        ItemListViewModelMembersInjector.injectPreferences(storeItemListViewModel, prePref.get());
        ItemListViewModelMembersInjector.injectCacheRepository(storeItemListViewModel, repo.get());
        // Must follow both setters so observeSelectedType starts with storeRepository and
        // storeFavoriteManager already assigned.
        ItemListViewModelMembersInjector.initializeViewModel(storeItemListViewModel);
        return storeItemListViewModel;
    }

    @Override
    public StoreItemListViewModel get() {
        return createViewModel(this.application, this.preferences, this.cacheRepository);
    }
}
