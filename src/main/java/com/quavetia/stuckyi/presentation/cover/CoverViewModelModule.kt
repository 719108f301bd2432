/*
 * Supplies the cover-screen ViewModels to Dagger, taking each one from the fragment's host
 * activity so all fragments of that activity share a single instance.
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
abstract class CoverViewModelModule {

    /**
     * The static providers live in the companion, so Dagger can call them without an instance of
     * the abstract module.
     */
    @Module
    companion object {

        /**
         * requireActivity throws if the fragment is not attached, so provision must happen after
         * attachment.
         */
        @Provides
        @JvmStatic
        fun provideCoverEditViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): CoverEditViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(CoverEditViewModel::class.java)

        @Provides
        @JvmStatic
        fun provideTemplateViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(EditorViewModel2::class.java)
    }
}
