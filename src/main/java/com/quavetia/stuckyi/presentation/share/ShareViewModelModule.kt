/*
 * Supplies EditorViewModel2 to Dagger. The view model is taken from the fragment's host activity
 * rather than from the fragment, so every fragment in that activity that uses this module gets the
 * same instance.
 */
package com.quavetia.stuckyi.presentation.share

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class ShareViewModelModule {
    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideShareViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)
    }
}
