/*
 * Provides the store detail view model straight from the injected activity, built by the injected
 * factory.
 */
package com.quavetia.stuckyi.presentation.store.detail

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides
import unnamed.ActivityBindingModule
import unnamed.ViewModelFactory

@Module(includes = [ActivityBindingModule::class])
abstract class ActivityDetailViewModelModule {

    @Module
    companion object {
        /**
         * Repeated calls for the same activity return the one stored instance, so all of its
         * fragments can share it.
         */
        @Provides
        @JvmStatic
        fun provideDetailViewModel(
            activity: FragmentActivity,
            viewModelFactory: ViewModelFactory
        ): StoreDetailViewModel = ViewModelProviders.of(activity, viewModelFactory)
            .get(StoreDetailViewModel::class.java)
    }
}
