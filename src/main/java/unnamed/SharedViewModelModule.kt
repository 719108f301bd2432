/*
 * Dagger module that provides a StickerViewModel2 built by the injected ViewModelFactory and owned
 * by the fragment's host activity, so fragments in one activity share one instance;
 * requireActivity throws IllegalStateException if the fragment is unattached.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(includes = [ViewModelBindings::class])
abstract class SharedViewModelModule {
    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideSharedViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): StickerViewModel2 {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(StickerViewModel2::class.java)
        }
    }
}
