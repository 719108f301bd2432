/*
 * Dagger module that gives a fragment the EditorViewModel3 and EditorViewModel2 of its host
 * activity, along with whatever ViewModelBindings adds.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(
    includes = [
        ViewModelBindings::class,
    ]
)
abstract class FragmentViewModelModule3 {

    @Module
    companion object {
        /**
         * The view model is scoped to requireActivity() and not to the fragment, so fragments of
         * one activity share one instance. requireActivity() throws IllegalStateException if the
         * fragment is not attached.
         */
        @Provides
        @JvmStatic
        fun provideEditorViewModel3(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel3 =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel3::class.java)

        @Provides
        @JvmStatic
        fun provideEditorViewModel2(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)
    }
}
