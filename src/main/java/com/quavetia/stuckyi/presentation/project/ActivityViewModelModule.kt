package com.quavetia.stuckyi.presentation.project

import androidx.fragment.app.d
import androidx.lifecycle.k0
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ViewModelFactory

@Module
abstract class ActivityViewModelModule {

    @Module
    companion object ActivityViewModelProviders {

        /**
         * Needs an activity of type d in the graph, and binds the result by its ProjectViewModel2
         * type.
         */
        @Provides
        @JvmStatic
        fun provideActivityViewModel(
            activity: d,
            viewModelFactory: ViewModelFactory,
        ): ProjectViewModel2 =
            k0.d(activity, viewModelFactory).a(ProjectViewModel2::class.java)
    }
}
