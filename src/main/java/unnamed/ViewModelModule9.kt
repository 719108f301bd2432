/*
 * Dagger module that provides two view models through the injected factory, each owned by a
 * different scope. EditorViewModel2 belongs to the host activity and is shared by all its
 * fragments. MenuViewModel belongs to the parent fragment and is shared only among that parent's
 * children; requireParentFragment throws IllegalStateException when the fragment has no parent
 * fragment.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(includes = [ViewModelBindings::class])
abstract class ViewModelModule9 {
    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(EditorViewModel2::class.java)
        }

        @Provides
        @JvmStatic
        fun provideParentViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): MenuViewModel {
            return ViewModelProviders.of(fragment.requireParentFragment(), viewModelFactory)
                .get(MenuViewModel::class.java)
        }
    }
}
