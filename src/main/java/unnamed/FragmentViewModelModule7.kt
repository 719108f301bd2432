/*
 * Dagger module that provides three view models through ViewModelFactory, each scoped to the
 * activity hosting the injected Fragment, so fragments of one activity share a single instance of
 * each. It also includes the bindings of ViewModelBindings.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(includes = [ViewModelBindings::class])
abstract class FragmentViewModelModule7 {

    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideAudioViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ) : SoundPickerViewModel {
            // requireActivity() throws IllegalStateException if the fragment is not attached when
            // injection runs.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(SoundPickerViewModel::class.java)
        }
        @Provides
        @JvmStatic
        fun providePlayerViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ) : EditorViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(EditorViewModel2::class.java)
        }

        @Provides
        @JvmStatic
        fun provideActViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): VideoLoaderViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(VideoLoaderViewModel::class.java)
        }
    }
}
