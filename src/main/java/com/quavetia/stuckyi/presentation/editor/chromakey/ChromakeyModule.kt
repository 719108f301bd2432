/*
 * Dagger module that pulls in the view model bindings and supplies chromakey screens with the
 * editor view model, built through the injected factory.
 */
package com.quavetia.stuckyi.presentation.editor.chromakey

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class ChromakeyModule {
    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 {
            // The provider is keyed on the hosting activity, not the fragment, so fragments of one
            // activity share a single EditorViewModel2; requireActivity throws if the fragment is
            // not attached.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)
        }
    }
}
