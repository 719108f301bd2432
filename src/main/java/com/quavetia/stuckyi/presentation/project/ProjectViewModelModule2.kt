/*
 * Provides five view models for a fragment's Dagger graph. Each is created by the shared
 * ViewModelFactory and stored on the fragment's host activity, so the fragment shares each
 * instance with that activity and its other fragments. The module also pulls in ViewModelBindings.
 */
package com.quavetia.stuckyi.presentation.project

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.home.HomeViewModel
import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel
import com.quavetia.stuckyi.presentation.viewmodel.StyleViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

/**
 * Every provider passes the host activity, not the fragment, to ViewModelProviders.d. requireActivity throws
 * IllegalStateException when the fragment is not attached.
 */
@Module(includes = [ViewModelBindings::class])
abstract class ProjectViewModelModule2 {
    @Module
    companion object ProjectViewModelProviders {
        /**
         * Dagger binds by return type, not method name, so this supplies BannerViewModel despite
         * its name.
         */
        @Provides
        @JvmStatic
        fun provideProjectListViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory,
        ): BannerViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(BannerViewModel::class.java)

        /**
         * Despite the name, this is the binding for HomeViewModel.
         */
        @Provides
        @JvmStatic
        fun provideProjectSelectionViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory,
        ): HomeViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(HomeViewModel::class.java)

        /**
         * Binds ProjectViewModel, a different type from the ProjectViewModel2 that
         * ActivityViewModelModule provides.
         */
        @Provides
        @JvmStatic
        fun provideProjectTimelineViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory,
        ): ProjectViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(ProjectViewModel::class.java)

        /**
         * Stored on the activity, so fragments of the same activity get one shared
         * SampleProjectViewModel.
         */
        @Provides
        @JvmStatic
        fun provideProjectSampleViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory,
        ): SampleProjectViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(SampleProjectViewModel::class.java)

        /**
         * Binds StyleViewModel with the same activity scope as the others.
         */
        @Provides
        @JvmStatic
        fun provideProjectStyleViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory,
        ): StyleViewModel = ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(StyleViewModel::class.java)
    }
}
