/*
 * Dagger module that supplies three view models for injection, each created through
 * ViewModelFactory and scoped to the host activity of the injected fragment, so fragments of the
 * same activity receive the same instance.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.audio.AudioFadeEditor
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides

@Module(includes = [ViewModelBindings::class])
abstract class ViewModelModule14 {
    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideAudioViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): AudioFadeEditor {
            // requireActivity throws if the fragment is not attached, so these providers need an
            // attached fragment; activity scope lets the instance outlive this fragment.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(AudioFadeEditor::class.java)
        }

        @Provides
        @JvmStatic
        fun provideAudioEditorViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): SoundPickerViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(SoundPickerViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideFilterViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(EditorViewModel2::class.java)
        }
    }
}
