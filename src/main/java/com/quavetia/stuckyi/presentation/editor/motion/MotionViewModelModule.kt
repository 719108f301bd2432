/*
 * Supplies the motion editor's dependency graph with three view models, each fetched through the
 * injected factory from the view model store of the fragment's host activity rather than the
 * fragment itself. Because the scope is the activity, every fragment of that activity that injects
 * one of these types receives the same instance, so editor, trim and motion state is shared across
 * screens.
 */
package com.quavetia.stuckyi.presentation.editor.motion

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class MotionViewModelModule {

    @Module
    companion object MotionViewModelProviders {
        @Provides
        @JvmStatic
        fun providePlayerViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 {
            // requireActivity throws if the fragment is not attached, so injection has to happen
            // after the fragment is attached to its activity.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(EditorViewModel2::class.java)
        }

        @Provides
        @JvmStatic
        fun providePipViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): PipTrimViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(PipTrimViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideMotionViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): MotionViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(MotionViewModel::class.java)
        }
    }
}
