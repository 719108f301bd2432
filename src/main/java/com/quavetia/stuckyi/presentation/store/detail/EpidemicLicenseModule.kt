/*
 * Dagger module supplying a lazily created account dialog provider and the activity-scoped store
 * detail view model for fragments.
 */
package com.quavetia.stuckyi.presentation.store.detail

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.common.component.LazyFragmentProvider
import dagger.Module
import dagger.Provides
import unnamed.EpidemicAccountDialog
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class EpidemicLicenseModule {

    @Module
    companion object {
        /**
         * Pairs a fixed tag string with the dialog's companion create function as the factory, and
         * makes a new provider object on each injection.
         */
        @Provides
        @JvmStatic
        fun provideEpidemicLicenseInfo(): LazyFragmentProvider<EpidemicAccountDialog> =
            LazyFragmentProvider(
                "EpidemicLicensePopupInfoFragment",
                EpidemicAccountDialog.Companion::create
            )

        /**
         * Scoped to the host activity, so this fragment shares the detail view model with its
         * activity.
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
