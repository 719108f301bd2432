/*
 * Delegates to StoreItemListModule2.provideStoreItemListViewModel with the Fragment and
 * ViewModelFactory and throws NullPointerException if it returns null; get() has no inputs to use
 * and always throws AssertionError.
 */
package com.quavetia.stuckyi.presentation.store.itemlist;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class ItemListFragmentViewModelProvider implements Factory<StoreItemListViewModel> {
    public static StoreItemListViewModel provideListViewModel(Fragment fragment, ViewModelFactory factory) {
        return Preconditions.checkNotNull(StoreItemListModule2.provideStoreItemListViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public StoreItemListViewModel get() {
        throw new AssertionError("Default dependencies not available");
    }
}
