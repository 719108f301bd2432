/*
 * Dagger providers that scope the banner, home and template list view models to the fragment's
 * host activity through the given factory. Every fragment of one activity that receives them
 * shares the same instances. requireActivity throws IllegalStateException if the fragment is not
 * attached when a provider runs.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.home.HomeViewModel
import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(includes = [ViewModelBindings::class])
abstract class FragmentViewModelModule6 {

    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideBannerViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): BannerViewModel {
            // Using the activity rather than the fragment as owner keeps the instance alive when
            // fragments are replaced within that activity.
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(BannerViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideHomeViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): HomeViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(HomeViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideTemplateListViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): TemplateListViewModel {
            return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(TemplateListViewModel::class.java)
        }

    }

}
