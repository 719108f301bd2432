/*
 * Provides three view models built by the shared ViewModelFactory. The image adjust model is
 * scoped to the injecting fragment, while the editor and picture-in-picture trim models are scoped
 * to its activity and shared with that activity's other fragments.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(includes = [ViewModelBindings::class])
abstract class FilterEditViewModelModule {

    @Module
    companion object {
        /**
         * Fragment scope gives each fragment instance its own ImageAdjustViewModel, kept across
         * that fragment's configuration changes.
         */
        @JvmStatic
        @Provides
        fun provideFragmentViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ) = ViewModelProviders.of(
            fragment,
            viewModelFactory
        ).get(ImageAdjustViewModel::class.java)

        @Provides
        @JvmStatic
        fun provideActivityViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ) = ViewModelProviders.of(
            fragment.requireActivity(),
            viewModelFactory
        ).get(EditorViewModel2::class.java)

        /**
         * requireActivity throws IllegalStateException if the fragment is not attached when
         * injection runs.
         */
        @Provides
        @JvmStatic
        fun providePipViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ) = ViewModelProviders.of(
            fragment.requireActivity(),
            viewModelFactory
        ).get(PipTrimViewModel::class.java)
    }
}
