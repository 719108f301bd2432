/*
 * Dagger module that gives a fragment the TemplateProfileViewModel stored in its host activity
 * rather than in the fragment, so the fragment and EditorProfileActivity share one instance.
 * requireActivity needs the fragment to be attached.
 */
package com.quavetia.stuckyi.presentation.editor.template.profile

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class EditorProfileFragmentModule {
    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideEditorProfileViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): TemplateProfileViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(TemplateProfileViewModel::class.java)
    }
}
