/*
 * Supplies ProjectViewModel2 through Dagger. ViewModelProviders stores it on the given
 * FragmentActivity and creates it with the injected ViewModelFactory, so everything injected for
 * that activity gets the same instance.
 */
package com.quavetia.stuckyi.presentation.project

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ViewModelFactory

@Module
abstract class ActivityViewModelModule {

    @Module
    companion object ActivityViewModelProviders {

        @Provides
        @JvmStatic
        fun provideActivityViewModel(
            activity: FragmentActivity,
            viewModelFactory: ViewModelFactory,
        ): ProjectViewModel2 =
            ViewModelProviders.of(activity, viewModelFactory).get(ProjectViewModel2::class.java)
    }
}
