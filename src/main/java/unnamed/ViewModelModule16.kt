/*
 * Dagger module whose providers pull view models from the ViewModelProvider of the fragment's host
 * activity, using the injected ViewModelFactory. Because the store belongs to the activity, every
 * fragment in that activity receives the same instance of each type. It also includes
 * ViewModelBindings, which must supply the Fragment and ViewModelFactory these methods need.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.effect.adjust.EffectAdjustViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

/**
 * Provides view models scoped to the fragment's activity.
 * */
@Module(includes = [ViewModelBindings::class])
abstract class ViewModelModule16 {
    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideTextEditorViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): TextEditorViewModel {
            // requireActivity throws IllegalStateException if the fragment is not attached, so
            // injection must happen after attachment.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[TextEditorViewModel::class.java]
        }

        @Provides
        @JvmStatic
        fun provideEffectAdjustViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EffectAdjustViewModel {
            // Same activity-scoped lookup, so all fragments in the activity share this adjust
            // state.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[EffectAdjustViewModel::class.java]
        }

        @Provides
        @JvmStatic
        fun provideEffectFragment(fragment: Fragment, viewModelFactory: ViewModelFactory): FavoritePanelViewModel {
            // Despite its name, this provider returns the activity's FavoritePanelViewModel.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[FavoritePanelViewModel::class.java]
        }

        @Provides
        @JvmStatic
        fun provideFilterViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): FilterViewModel {
            // Returns the activity-scoped FilterViewModel, created through the factory on first
            // request.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[FilterViewModel::class.java]
        }

        @Provides
        @JvmStatic
        fun provideEditorViewModel2(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 {
            // The activity-scoped EditorViewModel2 is shared by every fragment injected from this
            // module.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[EditorViewModel2::class.java]
        }

        @Provides
        @JvmStatic
        fun provideStickerViewModel2(fragment: Fragment, viewModelFactory: ViewModelFactory): StickerViewModel2 {
            // The factory is used only when the activity has no StickerViewModel2 yet.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[StickerViewModel2::class.java]
        }

        @Provides
        @JvmStatic
        fun provideStickerTrimViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): StickerTrimViewModel {
            // The StickerTrimViewModel is shared with the activity, so trim state outlives any
            // single fragment.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[StickerTrimViewModel::class.java]
        }

    }
}
