/*
 * Dagger module giving fragments the editor view models scoped to their activity, so every
 * fragment of one activity shares the same TemplateEditorViewModel and EditorViewModel2 from the
 * injected factory.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.TemplateEditorViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(
    includes = [
        ViewModelBindings::class
    ]
)
abstract class TemplateMenuViewModelModule {

    @Module
    companion object {

        /**
         * requireActivity throws when the fragment is not attached, so injection must happen after
         * attachment.
         */
        @JvmStatic
        @Provides
        fun provideCreateViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory) =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(TemplateEditorViewModel::class.java)

        @JvmStatic
        @Provides
        fun provideViewerViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory) =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get<EditorViewModel2>(EditorViewModel2::class.java)
    }
}
