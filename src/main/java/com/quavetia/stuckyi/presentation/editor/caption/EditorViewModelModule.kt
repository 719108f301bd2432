/*
 * Supplies Dagger with three editor view models, each looked up through the injected
 * ViewModelFactory in the store of the fragment's host activity, so every fragment of that
 * activity gets the same instance. The providers sit in a static companion so Dagger can call them
 * without an instance of the abstract module.
 */
package com.quavetia.stuckyi.presentation.editor.caption

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class EditorViewModelModule {
    @Module
    companion object EditorViewModelProviders {
        @JvmStatic
        @Provides
        fun provideEditorViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel3 {
            // requireActivity throws if the fragment is not attached, so injection must happen
            // after attachment; the first get creates the view model, and later calls return the
            // stored one.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(EditorViewModel3::class.java)
        }

        @JvmStatic
        @Provides
        fun provideCaptionViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): TextEditorViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(TextEditorViewModel::class.java)
        }

        @JvmStatic
        @Provides
        fun provideDecorationViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(EditorViewModel2::class.java)
        }
    }
}
