/*
 * Dagger module that supplies three view models from one ViewModelFactory, each scoped to a
 * different owner: the host activity for SoundPickerViewModel and EditorViewModel2, and the parent
 * fragment for MenuViewModel.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides

@Module(includes = [ViewModelBindings::class])
abstract class ViewModelModule7 {

    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideAudioViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): SoundPickerViewModel {
            // Activity scope means every fragment in the same activity receives the same
            // SoundPickerViewModel instance.
            val activity = fragment.requireActivity()
            val viewModelProvider = ViewModelProviders.of(activity, viewModelFactory)
            return viewModelProvider.get(SoundPickerViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideSharedViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 {
            // Scoping to the activity lets sibling fragments share one EditorViewModel2 instance.
            val activity = fragment.requireActivity()
            val viewModelProvider = ViewModelProviders.of(activity, viewModelFactory)
            return viewModelProvider.get(EditorViewModel2::class.java)
        }

        @Provides
        @JvmStatic
        fun provideMenuViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): MenuViewModel {
            // requireParentFragment throws when the fragment is not nested. Otherwise, all
            // children of that parent share one MenuViewModel.
            val parentFragment = fragment.requireParentFragment()
            val viewModelProvider = ViewModelProviders.of(parentFragment, viewModelFactory)
            return viewModelProvider.get(MenuViewModel::class.java)
        }
    }
}
