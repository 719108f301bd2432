/*
 * Gives Dagger the StoreItemListViewModel by asking ViewModelProviders, with the injected factory,
 * for one scoped to the given Fragment. Later requests for the same fragment get the instance
 * already kept in its ViewModelStore.
 */
package com.quavetia.stuckyi.presentation.store.itemlist

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class StoreItemListModule {
    @Module
    companion object {
        @JvmStatic
        @Provides
        fun provideStoreItemListViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): StoreItemListViewModel {
            return ViewModelProviders.of(fragment, viewModelFactory).get(StoreItemListViewModel::class.java)
        }
    }
}
