/*
 * A Dagger module providing EditorViewModel2 and SoundPickerViewModel, both built by
 * ViewModelFactory and scoped to the fragment's activity, so fragments in the same activity share
 * one instance of each. The providers sit in a static companion, and the bindings come from the
 * included ViewModelBindings.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides

@Module(includes = [ViewModelBindings::class])
abstract class ViewModelModule6 {

    @Module
    companion object {
        @JvmStatic
        @Provides
        fun provideEditViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 {
            // requireActivity throws IllegalStateException if the fragment is not attached, so
            // injection has to happen after attach.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(EditorViewModel2::class.java)
        }

        @JvmStatic
        @Provides
        fun provideAudioViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): SoundPickerViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(SoundPickerViewModel::class.java)
        }
    }
}
