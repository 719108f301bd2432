/*
 * A Dagger module that includes ViewModelBindings and supplies editor view models from the host
 * activity's ViewModelProvider. Every fragment of one activity therefore receives the same
 * instance, created through the injected ViewModelFactory.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import dagger.Module
import dagger.Provides

/**
 * ViewModel Module
 */
@Module(includes = [ViewModelBindings::class])
abstract class ViewModelModule {

    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideTextViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): TextEditorViewModel {
            // requireActivity throws IllegalStateException when the fragment is not attached to an
            // activity.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(TextEditorViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun providePlayerViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 {
            // Activity-scoped like TextEditorViewModel, so it needs an attached fragment.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(EditorViewModel2::class.java)
        }
    }
}
