package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import com.quavetia.stuckyi.presentation.editor.motion.MotionViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2

import dagger.Module
import dagger.Provides

import kotlin.jvm.JvmStatic

/**
 * Activity-scoped instances here match those in FragmentViewModelModule4 by class, so both modules
 * yield the same object within one activity.
 */
@Module(includes = [ViewModelBindings::class])
abstract class FragmentViewModelModule2 {

    @Module
    companion object {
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
        fun provideEditorViewModel2(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)
        }

        @JvmStatic
        @Provides
        fun provideMenuViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): MenuViewModel {
            // Fragment-scoped, unlike the others here.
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
