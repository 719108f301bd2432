/*
 * Supplies fragments with the editor and pip view models scoped to the hosting activity. Each
 * provider resolves the activity with requireActivity, which throws if the fragment is detached.
 * It then asks ViewModelProviders for the class through the injected factory. As a result, all
 * fragments of one activity share a single EditorViewModel2 and a single PipTrimViewModel.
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
abstract class PipOverlayViewModelModule {
    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideMediaViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 {
            val activity = fragment.requireActivity()
            return ViewModelProviders.of(activity, viewModelFactory).get(EditorViewModel2::class.java)
        }

        @Provides
        @JvmStatic
        fun providePipViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): PipTrimViewModel {
            val activity = fragment.requireActivity()
            return ViewModelProviders.of(activity, viewModelFactory).get(PipTrimViewModel::class.java)
        }
    }
}
