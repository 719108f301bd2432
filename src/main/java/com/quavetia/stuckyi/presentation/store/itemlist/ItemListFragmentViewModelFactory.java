/*
 * Supplies a StoreItemListViewModel for a Fragment by delegating to
 * StoreItemListModule.provideStoreItemListViewModel, turning a null result into
 * NullPointerException. The argument-free get() always throws AssertionError, so only the static
 * method is usable.
 */
package com.quavetia.stuckyi.presentation.store.itemlist;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ItemListFragmentViewModelFactory implements Factory<StoreItemListViewModel> {
    public static StoreItemListViewModel provideFragmentViewModel(Fragment fragment, ViewModelFactory factory) {
        return Preconditions.checkNotNull(StoreItemListModule.provideStoreItemListViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public StoreItemListViewModel get() {
        throw new AssertionError("Default dependencies not available");
    }
}
