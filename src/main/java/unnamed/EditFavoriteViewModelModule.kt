/*
 * Dagger module that supplies EditFavoriteViewModel through the shared ViewModelFactory.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides

@Module(includes = [ViewModelBindings::class])
abstract class EditFavoriteViewModelModule {

    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditFavoriteViewModel {
            // The provider is scoped to the fragment itself, so each fragment instance keeps its
            // own view model across configuration changes.
            val viewModelProvider = ViewModelProviders.of(fragment, viewModelFactory)
            return viewModelProvider.get(EditFavoriteViewModel::class.java)
        }
    }
}
