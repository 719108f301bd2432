/*
 * Dagger module that hands motion screens five view models, each taken from the hosting activity's
 * view model store through the injected factory. The store belongs to the activity, so these are
 * the instances other fragments of that activity receive, and motion, sticker, pip and player
 * state is shared between those screens.
 */
package com.quavetia.stuckyi.presentation.editor.motion

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic
import unnamed.StickerViewModel2
import unnamed.ViewModelBindings
import unnamed.ViewModelFactory

@Module(includes = [ViewModelBindings::class])
abstract class MotionModule {
    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideStickerViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): StickerViewModel2 {
            // requireActivity throws if the fragment is detached, so these providers may only run
            // after the fragment is attached.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(StickerViewModel2::class.java)
        }

        @Provides
        @JvmStatic
        fun provideTrackerViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): StickerTrimViewModel {
            // Despite the function name, this binds StickerTrimViewModel, because Dagger matches
            // providers on return type, not on name.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(StickerTrimViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun providePlayerViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 {
            // Same activity-scoped lookup as in ChromakeyModule, so within one activity both
            // modules yield the same EditorViewModel2.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)
        }

        @Provides
        @JvmStatic
        fun providePipViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): PipTrimViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(PipTrimViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideMotionViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): MotionViewModel {
            // The factory is used only when the activity has no MotionViewModel yet; later calls
            // return the stored one.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(MotionViewModel::class.java)
        }
    }
}
