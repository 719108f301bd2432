/*
 * Dagger module that provides EditorViewModel2 and PipTrimViewModel from the hosting activity's
 * ViewModel store, so fragments in the same activity share one instance of each.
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
abstract class PipViewModelModule4 {

    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideEditorViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 {
            // requireActivity throws if the fragment is not yet attached, so injection must happen
            // after attachment.
            val provider = ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
            return provider.get(EditorViewModel2::class.java)
        }

        @Provides
        @JvmStatic
        fun providePipViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): PipTrimViewModel {
            val provider = ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
            return provider.get(PipTrimViewModel::class.java)
        }
    }
}
