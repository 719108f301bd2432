/*
 * Supplies two view models built by the shared ViewModelFactory, both scoped to the host activity.
 * Every fragment of that activity that injects them gets the same sound picker and editor
 * instances.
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
abstract class AudioViewModelModule {

    @Module
    companion object {
        /**
         * JvmStatic lets Dagger call the companion provider as a static method; requireActivity
         * throws if the fragment is not yet attached.
         */
        @JvmStatic
        @Provides
        fun provideAudioViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ) = ViewModelProviders.of(
            fragment.requireActivity(),
            viewModelFactory
        ).get(SoundPickerViewModel::class.java)

        @Provides
        @JvmStatic
        fun provideActivityViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ) = ViewModelProviders.of(
            fragment.requireActivity(),
            viewModelFactory
        ).get(EditorViewModel2::class.java)
    }
}
