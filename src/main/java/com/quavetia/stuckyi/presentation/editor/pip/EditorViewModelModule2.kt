/*
 * Supplies Dagger bindings for the editor's two view models, each fetched from the hosting
 * activity's ViewModelProvider through the shared ViewModelFactory, so every fragment of one
 * activity that injects them receives the same instance.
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
abstract class EditorViewModelModule2 {

    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideLayerViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory,
        ): EditorViewModel2 {
            // Scoping to requireActivity() rather than the fragment keeps the instance alive
            // across fragment changes; requireActivity() throws if the fragment is not attached,
            // so injection must happen after attachment.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(EditorViewModel2::class.java)
        }

        @Provides
        @JvmStatic
        fun providePipViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): PipTrimViewModel {
            // Also activity-scoped, so fragments of the same activity share PipTrimViewModel.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(PipTrimViewModel::class.java)
        }
    }
}
