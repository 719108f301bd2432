/*
 * Dagger module that supplies the editor and style view models. Both are scoped to the fragment's
 * host activity through ViewModelProviders with the injected factory, so fragments of that
 * activity share one instance of each.
 */
package com.quavetia.stuckyi.presentation.style

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.StyleViewModel

import dagger.Module
import dagger.Provides

import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class StyleViewModelModule {
    @Module
    companion object ViewModelProviders {
        @Provides
        @JvmStatic
        fun provideHostViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 =
            androidx.lifecycle.ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)

        @Provides
        @JvmStatic
        fun provideItemViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): StyleViewModel =
            androidx.lifecycle.ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(StyleViewModel::class.java)
    }
}
