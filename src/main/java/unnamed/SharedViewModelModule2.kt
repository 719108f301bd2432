/*
 * Dagger module that provides StickerViewModel2 from the fragment's host activity store, so all
 * fragments in one activity share a single instance built by the injected factory.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides

@Module(includes = [ViewModelBindings::class])
abstract class SharedViewModelModule2 {
    @Module
    companion object SharedViewModelProvider {
        @Provides
        @JvmStatic
        fun provideViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): StickerViewModel2 {
            return ViewModelProviders.of(
                fragment.requireActivity(),
                viewModelFactory
            ).get(StickerViewModel2::class.java)
        }
    }

}
