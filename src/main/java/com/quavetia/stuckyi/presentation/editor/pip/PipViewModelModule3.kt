/*
 * A Dagger module that supplies EditorViewModel2 and PipTrimViewModel to a fragment. Both are
 * taken from the host activity's view-model store with the injected factory. Every fragment in
 * that activity therefore gets the same two instances instead of its own copies.
 */
package com.quavetia.stuckyi.presentation.editor.pip

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class PipViewModelModule3 {
    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideEditorViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)
        }

        @Provides
        @JvmStatic
        fun providePipViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): PipTrimViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(PipTrimViewModel::class.java)
        }
    }
}
