/*
 * Gives `TemplateListFragment` its `TemplateListViewModel` from `ViewModelFactory`, with
 * `ViewModelBindings` included.
 */
package com.quavetia.stuckyi.presentation.editor.template.list

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class TemplateListFragmentModule {

    @Module
    companion object {
        /**
         * `ViewModelProviders.of(fragment)` scopes the view model to the fragment, so the same
         * instance comes back for that fragment.
         */
        @Provides
        @JvmStatic
        fun provideViewModel(
            fragment: Fragment, viewModelFactory: ViewModelFactory,
        ): TemplateListViewModel = ViewModelProviders.of(fragment, viewModelFactory).get(TemplateListViewModel::class.java)
    }
}
