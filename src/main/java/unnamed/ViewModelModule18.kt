/*
 * Supplies two view models to Dagger. Both are obtained from ViewModelProviders with the injected
 * factory and scoped to the host activity of the injected fragment. The provider methods sit on a
 * companion module marked JvmStatic, so Dagger can call them as static methods of the abstract
 * module, and ViewModelBindings is pulled into the same graph.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2

@Module(includes = [ViewModelBindings::class])
abstract class ViewModelModule18 {

    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 {
            // requireActivity throws IllegalStateException for a fragment that is not attached to
            // an activity. Scoping to the activity makes all fragments of one activity share a
            // single EditorViewModel2.
            return ViewModelProviders.of(
                fragment.requireActivity(),
                viewModelFactory
            ).get(
                EditorViewModel2::class.java
            )
        }

        @Provides
        @JvmStatic
        fun provideAudioViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): SoundPickerViewModel {
            // Same activity scope as above, so fragments of one activity share this
            // SoundPickerViewModel.
            return ViewModelProviders.of(
                fragment.requireActivity(),
                viewModelFactory
            ).get(
                SoundPickerViewModel::class.java
            )
        }
    }
}
