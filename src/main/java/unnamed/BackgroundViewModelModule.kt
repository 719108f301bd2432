/*
 * Dagger module that supplies view models from the given fragment's graph through
 * ViewModelFactory. Color picker, background and editor view models are fetched from the hosting
 * activity's ViewModelProvider, so every fragment of that activity gets the same instance. The
 * menu view model is scoped to the fragment alone. Every provider calls requireActivity or uses
 * the fragment directly, so it throws if the fragment is not attached.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.common.view.colorpicker.ColorPickerViewModel
import com.quavetia.stuckyi.presentation.viewmodel.BackgroundViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides

@Module(
    includes = [
        ViewModelBindings::class,
    ]
)
abstract class BackgroundViewModelModule {

    @Module
    companion object Providers {

        @JvmStatic
        @Provides
        fun provideColorPicker(fragment: Fragment, viewModelFactory: ViewModelFactory) =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(ColorPickerViewModel::class.java)

        @JvmStatic
        @Provides
        fun provideSound(fragment: Fragment, viewModelFactory: ViewModelFactory) =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(BackgroundViewModel::class.java)

        @JvmStatic
        @Provides
        fun provideLayer(fragment: Fragment, viewModelFactory: ViewModelFactory) =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)

        /**
         * Scoped to the fragment rather than the activity, so each fragment instance gets its own
         * MenuViewModel.
         */
        @JvmStatic
        @Provides
        fun provideMenu(fragment: Fragment, viewModelFactory: ViewModelFactory) =
            ViewModelProviders.of(fragment, viewModelFactory).get(MenuViewModel::class.java)
    }
}
