/*
 * Supplies four view models for injection into a fragment, each one taken from the
 * ViewModelProvider of the fragment's host activity rather than the fragment itself. As a result,
 * every fragment of one activity that asks for the same class receives one shared instance, built
 * by the injected factory only on first request. The included ViewModelBindings module joins the
 * same graph.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(includes = [ViewModelBindings::class])
abstract class FragmentViewModelModule11 {
    @Module
    companion object {
        @JvmStatic
        @Provides
        fun provideSharedViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): StickerViewModel2 {
            // requireActivity throws if the fragment is not attached, so this provider may only
            // run after the fragment is attached.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[StickerViewModel2::class.java]
        }

        @JvmStatic
        @Provides
        fun provideSessionViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): DecorationViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[DecorationViewModel::class.java]
        }

        @JvmStatic
        @Provides
        fun provideEditorViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[EditorViewModel2::class.java]
        }

        @JvmStatic
        @Provides
        fun providePanelViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): StickerTrimViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[StickerTrimViewModel::class.java]
        }
    }
}
