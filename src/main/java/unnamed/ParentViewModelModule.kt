/*
 * Provides EditFavoriteViewModel scoped to the parent fragment, so a child fragment and its parent
 * share one instance; requireParentFragment throws when there is no parent.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(includes = [ViewModelBindings::class])
abstract class ParentViewModelModule {

    @Module
    companion object {
        @JvmStatic
        @Provides
        fun provideParentViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory,
        ): EditFavoriteViewModel {
            return ViewModelProviders.of(fragment.requireParentFragment(), viewModelFactory).get(EditFavoriteViewModel::class.java)
        }
    }
}
