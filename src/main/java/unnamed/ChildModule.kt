/*
 * Supplies the editor's view models through Dagger, with ViewModelBindings included alongside.
 * Each model is fetched from the fragment's host activity, so every fragment in that activity
 * receives the same instance, built by the injected ViewModelFactory.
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
        ViewModelBindings::class
    ]
)
abstract class ChildModule {
    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideFavoritePanelViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): FavoritePanelViewModel {
            // requireActivity throws if the fragment is not attached, so this binding only
            // resolves after attachment.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(FavoritePanelViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideEditorViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(EditorViewModel2::class.java)
        }
    }
}
