/*
 * Dagger module that supplies two view models through ViewModelProviders scoped to the fragment's
 * host activity, so fragments sharing that activity receive the same instances built by the
 * injected factory.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Provides

@Module(includes = [ViewModelBindings::class])
abstract class AudioExtractResultViewModelModule {

    @Module
    companion object {

        @Provides
        @JvmStatic
        fun providePlayerViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 {
            // requireActivity throws if the fragment is not attached, so this provider can only
            // run after attachment.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[EditorViewModel2::class.java]
        }

        @Provides
        @JvmStatic
        fun provideActViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): VideoLoaderViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[VideoLoaderViewModel::class.java]
        }
    }
}
