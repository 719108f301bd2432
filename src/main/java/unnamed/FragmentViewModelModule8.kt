/*
 * Dagger module whose providers hand fragments ViewModels scoped to the hosting activity, so
 * fragments of one activity share the same instances. Each provider builds them with the injected
 * ViewModelFactory, and the module also includes the ViewModelBindings module.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.editor.motion.MotionViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

/**
 * Fragment에서 사용할 ViewModel Provider를 가지고 있는 Module
 */
@Module(includes = [ViewModelBindings::class])
abstract class FragmentViewModelModule8 {

    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideSharedViewModel(
                fragment: Fragment,
                viewModelFactory: ViewModelFactory
        ): MosaicViewModel {
            // Using the activity rather than the fragment as owner gives the same instance to
            // every fragment. requireActivity throws IllegalStateException if the fragment is not
            // attached.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(MosaicViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun providePlayerViewModel(
                fragment: Fragment,
                viewModelFactory: ViewModelFactory
        ): EditorViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)
        }

        @Provides
        @JvmStatic
        fun provideMenuViewModel(
                fragment: Fragment,
                viewModelFactory: ViewModelFactory
        ): MenuViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(MenuViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideMotionViewModel(
                fragment: Fragment,
                viewModelFactory: ViewModelFactory
        ): MotionViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(MotionViewModel::class.java)
        }
    }
}
