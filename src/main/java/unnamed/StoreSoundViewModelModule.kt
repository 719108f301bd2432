/*
 * Provides the store sound view model scoped to the fragment itself, so it lives and dies with
 * that fragment rather than its activity.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(includes = [ViewModelBindings::class])
abstract class StoreSoundViewModelModule {

    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideStoreSoundViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): StoreSoundViewModel {
            return ViewModelProviders.of(fragment, viewModelFactory)
                .get(StoreSoundViewModel::class.java)
        }

    }

}
