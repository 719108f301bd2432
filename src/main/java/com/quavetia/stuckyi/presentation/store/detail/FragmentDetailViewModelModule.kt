/*
 * Gives a fragment the store detail view model scoped to its host activity, using the injected
 * factory.
 */
package com.quavetia.stuckyi.presentation.store.detail

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class FragmentDetailViewModelModule {

    @Module
    companion object {
        /**
         * Fails with IllegalStateException if the fragment is not attached when injection runs.
         */
        @Provides
        @JvmStatic
        fun provideDetailViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): StoreDetailViewModel = ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
            .get(StoreDetailViewModel::class.java)
    }
}
