/*
 * Supplies the editor and pip trim view models, each taken from the hosting activity's
 * ViewModelProviders with the injected factory, so fragments in the same activity receive the same
 * instances.
 */
package com.quavetia.stuckyi.presentation.editor.pip

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import dagger.Module
import dagger.Provides
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class PipMaskModule {
    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideMaskViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)

        @Provides
        @JvmStatic
        fun providePipViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): PipTrimViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(PipTrimViewModel::class.java)
    }
}
