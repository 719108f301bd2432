/*
 * Gives a fragment four view models, each keyed by its class in the ViewModelProvider of the host
 * activity, so fragments of the same activity share the instances. The factory is consulted only
 * when the activity's store has no instance of the class yet. Once an instance exists, later
 * requests return it unchanged, whatever factory is passed.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(includes = [ViewModelBindings::class])
abstract class FragmentViewModelsModule {
    /**
     * The providers are static companion members, so Dagger can call them without an instance of
     * the abstract module.
     */
    @Module
    companion object {
        @JvmStatic
        @Provides
        fun provideEditorViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 {
            // The owner is the activity and the key is the class, so within one activity any other
            // provider requesting EditorViewModel2 gets this same instance.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[EditorViewModel2::class.java]
        }

        @JvmStatic
        @Provides
        fun providePipViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): PipTrimViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[PipTrimViewModel::class.java]
        }

        @JvmStatic
        @Provides
        fun provideViewModelB(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): MediaPickerViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[MediaPickerViewModel::class.java]
        }

        @JvmStatic
        @Provides
        fun provideSpaceViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): MediaPlayViewModel {
            // Like the other providers, this fails when the fragment is detached, because
            // requireActivity throws.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[MediaPlayViewModel::class.java]
        }
    }
}
