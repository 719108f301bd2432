/*
 * Supplies three view models to Dagger, each fetched with ViewModelProviders from the activity
 * that hosts the injected fragment and built by the injected ViewModelFactory. Because the store
 * belongs to the activity, every fragment of that activity receives the same instance of each
 * type.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.audio.AudioTrimState
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(includes = [ViewModelBindings::class])
abstract class AudioViewModelModule3 {
    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideAudioViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): AudioTrimState {
            // requireActivity throws if the fragment is not attached, so these providers may only
            // run once the fragment has an activity; the same rule holds for the two providers
            // below.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[AudioTrimState::class.java]
        }

        @Provides
        @JvmStatic
        fun provideAudioPanelViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): SoundPickerViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[SoundPickerViewModel::class.java]
        }

        @Provides
        @JvmStatic
        fun provideEditorViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[EditorViewModel2::class.java]
        }
    }
}
