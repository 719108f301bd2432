/*
 * Supplies the see-all view model to a fragment's graph, tied to the host activity rather than to
 * the fragment.
 */
package com.quavetia.stuckyi.presentation.store.seeall

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class FragmentModule {
    @Module
    companion object {
        /**
         * Because requireActivity is used, the fragment shares one instance with its activity and
         * the activity's other fragments; it throws if the fragment is not attached.
         */
        @JvmStatic
        @Provides
        fun provideViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): StoreSeeAllViewModel = ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[StoreSeeAllViewModel::class.java]
    }
}
