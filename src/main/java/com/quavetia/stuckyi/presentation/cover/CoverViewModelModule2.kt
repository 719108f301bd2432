/*
 * Supplies the cover edit view model and EditorViewModel2 to Dagger from the host activity's
 * ViewModelProvider, the same way CoverModule does, but without the template view model.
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
abstract class CoverViewModelModule2 {

    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideCoverViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): CoverEditViewModel {
            // Scoped to the activity, so all its fragments share one CoverEditViewModel.
            // requireActivity throws if the fragment is not attached.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(CoverEditViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideSharedViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 {
            // Because this comes from the activity's store, it is the same EditorViewModel2
            // instance that CoverModule hands out for that activity, and the factory is used only
            // when no instance exists yet.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)
        }
    }
}
