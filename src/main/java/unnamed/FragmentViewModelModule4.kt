/*
 * A Dagger module whose companion provides six view models, each fetched through
 * ViewModelProviders with the injected ViewModelFactory. Five are scoped to the fragment's host
 * activity through requireActivity, so fragments of one activity receive the same instance.
 * MenuViewModel is scoped to the fragment itself. The module also includes ViewModelBindings.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.quavetia.stuckyi.presentation.editor.motion.MotionViewModel
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel

import dagger.Module
import dagger.Provides

import kotlin.jvm.JvmStatic

/**
 * Including ViewModelBindings brings its bindings into any component that installs this module.
 */
@Module(includes = [ViewModelBindings::class])
abstract class FragmentViewModelModule4 {

    @Module
    companion object {
        @JvmStatic
        @Provides
        fun provideStickerTrimViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): StickerTrimViewModel {
            // requireActivity throws IllegalStateException when the fragment is not attached, so
            // injection must happen after attach. Using the activity scope lets sibling fragments
            // share this instance.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(StickerTrimViewModel::class.java)
        }

        @JvmStatic
        @Provides
        fun provideEffectAdjustViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EffectAdjustViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EffectAdjustViewModel::class.java)
        }

        @JvmStatic
        @Provides
        fun provideEditorViewModel2(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)
        }

        @JvmStatic
        @Provides
        fun provideStickerViewModel2(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): StickerViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(StickerViewModel2::class.java)
        }

        @JvmStatic
        @Provides
        fun provideMenuViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): MenuViewModel {
            // Scoped to the fragment rather than the activity, so each fragment gets its own
            // MenuViewModel, which is cleared along with that fragment.
            return ViewModelProviders.of(fragment, viewModelFactory).get(MenuViewModel::class.java)
        }

        @JvmStatic
        @Provides
        fun provideMotionViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): MotionViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(MotionViewModel::class.java)
        }
    }
}
