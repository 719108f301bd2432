/*
 * Dagger module that provides three view models to a fragment's graph and includes
 * ViewModelBindings. Each one is fetched from the host activity's ViewModelProviders store through
 * the injected factory, so fragments of the same activity share one instance per class.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import dagger.Module
import dagger.Provides

@Module(includes = [ViewModelBindings::class])
abstract class FragmentViewModelModule9 {

    @Module
    companion object {

        /**
         * requireActivity throws when the fragment is not attached, so these providers work only
         * after attachment.
         */
        @Provides
        @JvmStatic
        fun provideFragmentViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): FilterViewModel = ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(FilterViewModel::class.java)

        @Provides
        @JvmStatic
        fun provideEditorViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)

        @Provides
        @JvmStatic
        fun providePipViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): PipTrimViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(PipTrimViewModel::class.java)

    }

}
