/*
 * Supplies the see-all view model to Dagger from an activity, using ViewModelProviders with the
 * injected factory, so repeated requests from the same living activity get the same instance.
 */
package com.quavetia.stuckyi.presentation.store.seeall

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides
import unnamed.ActivityBindingModule
import unnamed.ViewModelFactory

@Module(includes = [ActivityBindingModule::class])
abstract class ActivityModule {
    @Module
    companion object {
        @JvmStatic
        @Provides
        fun provideViewModel(
            activity: FragmentActivity,
            viewModelFactory: ViewModelFactory
        ): StoreSeeAllViewModel = ViewModelProviders.of(activity, viewModelFactory)[StoreSeeAllViewModel::class.java]
    }
}
