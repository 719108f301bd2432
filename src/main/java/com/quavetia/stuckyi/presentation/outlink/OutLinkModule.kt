/*
 * Supplies TemplateEditViewModel from the hosting activity's ViewModel store rather than the
 * fragment's. Fragments under the same activity therefore share one instance, created through the
 * bound ViewModelFactory.
 */
package com.quavetia.stuckyi.presentation.outlink

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.editor.template.edit.TemplateEditViewModel
import dagger.Module
import dagger.Provides
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(
    includes = [
      ViewModelBindings::class
    ]
)
abstract class OutLinkModule {
  @Module
  companion object Providers {
    @JvmStatic
    @Provides
    fun provideViewModel(
        fragment: Fragment,
        viewModelFactory: ViewModelFactory
    ): TemplateEditViewModel =
        ViewModelProviders.of(fragment.requireActivity(),
                              viewModelFactory).get(TemplateEditViewModel::class.java)
  }
}
