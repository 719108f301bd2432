/*
 * Gives Dagger a TemplateTagViewModel by asking ViewModelProviders for it, scoped to the injected
 * Fragment and built by the ViewModelFactory that ViewModelBindings supplies.
 */
package com.quavetia.stuckyi.presentation.editor.template.tag

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class TemplateTagModule2 {

    @Module
    companion object TagViewModelProvider {

        @Provides
        @JvmStatic
        fun provideTagViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): TemplateTagViewModel {
            return ViewModelProviders.of(fragment, viewModelFactory).get(TemplateTagViewModel::class.java)
        }
    }
}
