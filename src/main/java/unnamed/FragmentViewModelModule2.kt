/*
 * Dagger module that hands view models to a fragment's graph, each built by ViewModelProviders
 * with the injected factory. Most are scoped to the hosting activity, so every fragment of that
 * activity shares one instance and can exchange state through it. The menu view model is scoped to
 * the fragment alone. Further bindings come in through the included ViewModelBindings module.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.common.view.colorpicker.ColorPickerViewModel
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import com.quavetia.stuckyi.presentation.editor.motion.MotionViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(includes = [ViewModelBindings::class])
abstract class FragmentViewModelModule2 {

    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideColorPickerViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): ColorPickerViewModel {
            // requireActivity throws IllegalStateException while the fragment is detached, so
            // these providers work only once the fragment is attached.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(ColorPickerViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideTextEditorViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory) =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(TextEditorViewModel::class.java)

        @Provides
        @JvmStatic
        fun provideEditorViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory) =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)

        @Provides
        @JvmStatic
        fun provideStickerViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory) =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(StickerViewModel2::class.java)

        @Provides
        @JvmStatic
        fun provideTextMenuViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory) =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(TextMenuViewModel::class.java)

        @JvmStatic
        @Provides
        fun provideSoundPickerViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): SoundPickerViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(SoundPickerViewModel::class.java)
        }

        @JvmStatic
        @Provides
        fun provideMenuViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): MenuViewModel {
            // Scoped to the fragment rather than its activity, so each fragment gets its own
            // MenuViewModel, which is cleared together with that fragment.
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
