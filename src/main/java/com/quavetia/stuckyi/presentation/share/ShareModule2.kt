/*
 * Provides TemplateEditViewModel from the ViewModel store of the injected fragment's activity,
 * built by the bound ViewModelFactory. Every fragment of that activity resolved through this
 * provider therefore gets one shared instance. The fragment must be attached, since
 * requireActivity throws otherwise.
 */
package com.quavetia.stuckyi.presentation.share

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel
import dagger.Module
import dagger.Provides
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [
    ViewModelBindings::class
])
abstract class ShareModule2 {

    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideTemplateEditViewModel(
            fragment: Fragment, viewModelFactory: ViewModelFactory
        ): TemplateEditViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(TemplateEditViewModel::class.java)
    }
}
