/*
 * Provides the color picker and editor view models from the host activity's ViewModelProvider, so
 * the fragments of one activity that use this module share the same instances and their subjects.
 */
package com.quavetia.stuckyi.common.view.colorpicker

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class ColorPickerModule {

    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideColorPickerViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): ColorPickerViewModel {
            // requireActivity throws when the fragment is not attached, so injection has to happen
            // after attach.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[ColorPickerViewModel::class.java]
        }

        @Provides
        @JvmStatic
        fun provideMediaViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[EditorViewModel2::class.java]
        }
    }
}
