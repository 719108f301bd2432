/*
 * Dagger module that gives fragments the EditorRatioViewModel and EditorViewModel2 of their host
 * activity, so screens under one activity share them.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(
    includes = [
        ViewModelBindings::class,
    ]
)
abstract class MediaViewModelModule {

    @Module
    companion object {
        /**
         * The fragment must be attached, because requireActivity() throws otherwise. The instance
         * lives in the activity's ViewModelStore and outlasts the fragment.
         */
        @Provides
        @JvmStatic
        fun provideEditorRatioViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorRatioViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorRatioViewModel::class.java)

        @Provides
        @JvmStatic
        fun provideEditorViewModel2(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)
    }
}
