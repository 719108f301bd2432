/*
 * Provides StoreItemListViewModel scoped to the injected fragment's parent, so list fragments
 * under the same parent share one instance. requireParentFragment throws when the fragment has no
 * parent.
 */
package com.quavetia.stuckyi.presentation.store.itemlist

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class StoreItemListModule2 {
    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideStoreItemListViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): StoreItemListViewModel =
            ViewModelProviders.of(fragment.requireParentFragment(), viewModelFactory).get(StoreItemListViewModel::class.java)
    }
}
