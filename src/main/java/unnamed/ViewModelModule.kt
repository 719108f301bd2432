package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.TextViewModel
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
        ): TextViewModel {
            // Scoped to the activity, so all fragments in one activity share one instance.
            // requireActivity throws if the fragment is not attached.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(TextViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun providePlayerViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 {
            // Activity-scoped like TextViewModel, so it needs an attached fragment.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(EditorViewModel2::class.java)
        }
    }
}
