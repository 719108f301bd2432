package unnamed

import androidx.lifecycle.ViewModel
import com.quavetia.stuckyi.presentation.home.HomeViewModel
import com.quavetia.stuckyi.presentation.project.ProjectViewModel
import com.quavetia.stuckyi.presentation.project.SampleProjectViewModel
import com.quavetia.stuckyi.presentation.splash.SplashViewModel
import com.quavetia.stuckyi.presentation.store.StoreViewModel
import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import dagger.Module
import dagger.Binds
import dagger.multibindings.ClassKey
import dagger.multibindings.IntoMap

/**
 * The ViewModels that ViewModelFactory makes, one map entry per class.
 */
@Module
abstract class CoreModule {

    @Binds
    @IntoMap
    @ClassKey(SplashViewModel::class)
    abstract fun bindSplashViewModel(viewModel: SplashViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(HomeViewModel::class)
    abstract fun bindHomeViewModel(viewModel: HomeViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(BannerViewModel::class)
    abstract fun bindBannerViewModel(viewModel: BannerViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(ProjectViewModel::class)
    abstract fun bindProjectViewModel(viewModel: ProjectViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(SampleProjectViewModel::class)
    abstract fun bindSampleProjectViewModel(viewModel: SampleProjectViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(StoreViewModel::class)
    abstract fun bindStoreViewModel(viewModel: StoreViewModel): ViewModel

    @Binds
    @IntoMap
    @ClassKey(EditorViewModel2::class)
    abstract fun bindEditorViewModel2(viewModel: EditorViewModel2): ViewModel
}
