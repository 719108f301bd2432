/*
 * Dagger module that provides BannerViewModel from the host activity's ViewModel store through the
 * injected factory. Every fragment injected under the same activity therefore shares one instance
 * and one banner list. It also pulls in ViewModelBindings.
 */
package com.quavetia.stuckyi.presentation.project

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class ProjectViewModelModule {
    @Module
    companion object ProjectViewModelProviders {
        @Provides
        @JvmStatic
        fun provideProjectViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory,
        ): BannerViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(BannerViewModel::class.java)
    }
}
