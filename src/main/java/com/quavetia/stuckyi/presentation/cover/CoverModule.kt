/*
 * Supplies the cover screen's three view models to Dagger, each taken from the ViewModelProvider
 * of the fragment's host activity using the injected factory. Because the activity owns them,
 * every fragment in that activity injected through this module gets the same instances, so state
 * set in one fragment is seen by the others. The fragment must be attached when injection runs,
 * because requireActivity throws otherwise.
 */
package com.quavetia.stuckyi.presentation.cover

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class CoverModule {

    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideCoverTemplateViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): CoverTemplateViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(CoverTemplateViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideCoverViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): CoverEditViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(CoverEditViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideSharedViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)
        }
    }
}
