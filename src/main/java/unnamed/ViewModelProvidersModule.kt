/*
 * Dagger module that supplies both editor view models from the host activity's ViewModel store,
 * built through the injected factory, and includes ViewModelBindings. The companion is itself a
 * module, so its static provide methods work without an instance of the abstract class.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides

@Module(includes = [ViewModelBindings::class])
abstract class ViewModelProvidersModule {
    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideInfoViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel3 {
            // Scoped to the host activity, so every fragment of that activity gets the same
            // EditorViewModel3 instance.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[EditorViewModel3::class.java]
        }

        @Provides
        @JvmStatic
        fun providePlayerViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 {
            // Activity scope again, so fragments of one activity share one EditorViewModel2;
            // requireActivity throws if the fragment is not attached.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[EditorViewModel2::class.java]
        }
    }
}
