/*
 * Dagger module that provides EditorViewModel2 and PipTrimViewModel from the hosting activity's
 * ViewModelProvider through the injected factory, so fragments under one activity share the same
 * instances.
 */
package com.quavetia.stuckyi.presentation.editor.pip

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(
    includes = [ViewModelBindings::class]
)
abstract class PipViewModelModule5 {
    @Module
    companion object {
        @JvmStatic
        @Provides
        fun providePlayerViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 {
            // requireActivity throws IllegalStateException when the fragment is not attached, so
            // these providers only work after attachment.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(EditorViewModel2::class.java)
        }

        @JvmStatic
        @Provides
        fun providePipViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): PipTrimViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(PipTrimViewModel::class.java)
        }
    }
}
