/*
 * Dagger module that also includes ViewModelBindings and supplies a StickerAdminViewModel for a
 * Fragment, built through the injected ViewModelFactory.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.StickerAdminViewModel
import dagger.Module
import dagger.Provides

@Module(includes = [ViewModelBindings::class])
abstract class StickerAdminViewModelModule {

    @Module
    companion object {

        /**
         * Gets the view model scoped to the fragment, so repeated requests for the same fragment
         * return the instance that ViewModelProviders keeps.
         */
        @Provides
        @JvmStatic
        fun provideStoreViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): StickerAdminViewModel =
            ViewModelProviders.of(fragment, viewModelFactory).get(StickerAdminViewModel::class.java)
    }
}
