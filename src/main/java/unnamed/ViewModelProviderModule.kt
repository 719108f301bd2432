/*
 * Dagger obtains the view models here by asking ViewModelProviders for each one, using the
 * injected ViewModelFactory and the Fragment bound in the graph. Three are fetched from the host
 * activity's store, so every fragment in that activity shares one instance of each.
 * ContentsViewModel is fetched from the fragment's own store.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.audio.SoundPickerViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(
    includes = [ViewModelBindings::class]
)
abstract class ViewModelProviderModule {
    @Module
    companion object {
        // Shared with the hosting activity so sibling fragments see the same instance.
        @Provides
        @JvmStatic
        fun providePlayerViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ) : SoundPickerViewModel {
            // requireActivity throws IllegalStateException if the fragment is not attached, so
            // injection must run after attach.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(SoundPickerViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun providePlayerViewModel2(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ) : EditorViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(EditorViewModel2::class.java)
        }

        @Provides
        @JvmStatic
        fun providePipViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ) : PipTrimViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(PipTrimViewModel::class.java)
        }

        // Scoped to the fragment itself.
        @Provides
        @JvmStatic
        fun provideManagerViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ) : ContentsViewModel {
            // Unlike the three above, sibling fragments do not share this instance, and it is
            // cleared when this fragment is finally destroyed.
            return ViewModelProviders.of(fragment, viewModelFactory)
                .get(ContentsViewModel::class.java)
        }
    }
}
