/*
 * Dagger module that provides a SoundPickerViewModel made by ViewModelFactory and scoped to the
 * host activity, so fragments of one activity share it.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(includes = [(ViewModelBindings::class)])
abstract class AudioViewModelModule2 {

    @Module
    companion object {
        /**
         * requireActivity throws if the fragment has no activity when this is resolved.
         */
        @Provides
        @JvmStatic
        fun provideAudioViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory) =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(SoundPickerViewModel::class.java)
    }

}
