/*
 * Dagger module whose static providers give fragments view models scoped to the host activity
 * rather than to the fragment. Each provider asks ViewModelProviders for that activity, using the
 * injected factory, so every fragment in the same activity gets the same instance and shares its
 * state.
 */
package com.quavetia.stuckyi.presentation.store

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.home.HomeViewModel
import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel
import dagger.Module
import dagger.Provides
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class StoreViewModelModule {

    @Module
    companion object {
        /**
         * requireActivity throws IllegalStateException if the fragment is not attached yet, so
         * injection must run after attachment.
         */
        @Provides
        @JvmStatic
        fun provideContainerViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): BannerViewModel = ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
            .get(BannerViewModel::class.java)

        @Provides
        @JvmStatic
        fun provideStoreViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): StoreViewModel = ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
            .get(StoreViewModel::class.java)

        @Provides
        @JvmStatic
        fun provideHomeViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): HomeViewModel = ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
            .get(HomeViewModel::class.java)
    }
}
