/*
 * Dagger module that provides TemplateEditViewModel for injection into a fragment and includes
 * ViewModelBindings for the factory it uses. The lookup goes through the fragment's activity, so
 * every fragment of that activity gets the same instance.
 */
package com.quavetia.stuckyi.presentation.editor.template.edit

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(
    includes = [
        ViewModelBindings::class
    ]
)
abstract class EditViewModelModule2 {

    @Module
    companion object EditViewModelFactories {
        @Provides
        @JvmStatic
        fun provideEditViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): TemplateEditViewModel {
            // requireActivity throws IllegalStateException if the fragment is not attached, so
            // this provider can run only after attachment.
            return ViewModelProviders.of(
                fragment.requireActivity(),
                viewModelFactory
            ).get(TemplateEditViewModel::class.java)
        }
    }
}
