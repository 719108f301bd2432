/*
 * Provides the editor and trim view models to the pip screens from the host activity's view model
 * store through the injected factory. Because of that scope, these screens receive the same
 * instances as other fragments of that activity, including those served by the motion module's
 * providers for these types.
 */
package com.quavetia.stuckyi.presentation.editor.pip

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class PipViewModelModule {

    @Module
    companion object PipViewModelProviders {
        @Provides
        @JvmStatic
        fun providePlayerViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 {
            // Fails if the fragment is not yet attached, since requireActivity throws.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(EditorViewModel2::class.java)
        }

        @Provides
        @JvmStatic
        fun providePipViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): PipTrimViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(PipTrimViewModel::class.java)
        }
    }
}
