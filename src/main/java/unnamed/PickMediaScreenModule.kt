package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.cover.CoverEditViewModel
import com.quavetia.stuckyi.presentation.viewmodel.BackgroundViewModel
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.android.ContributesAndroidInjector

/**
 * The injector of the gallery page PickMediaFragment, which BackgroundEditorFragment opens for an
 * image background (and the cover screen for a cover image). Its editor view models
 * (MediaPickerViewModel, StickerViewModel2, EditorViewModel2) come from EditorFragmentViewModels; the
 * two it adds, CoverEditViewModel and BackgroundViewModel, come from the activity's store here.
 */
@Module
abstract class PickMediaScreenModule {

    @ContributesAndroidInjector(modules = [PickMediaFragmentBinding::class, EditorFragmentViewModels::class, PickMediaViewModels::class])
    abstract fun pickMediaFragment(): PickMediaFragment

    @Module
    abstract class PickMediaFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: PickMediaFragment): Fragment
    }

    @Module
    abstract class PickMediaViewModels {
        @Module
        companion object {
            @Provides
            @JvmStatic
            fun provideCoverEditViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): CoverEditViewModel =
                ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[CoverEditViewModel::class.java]

            @Provides
            @JvmStatic
            fun provideBackgroundViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): BackgroundViewModel =
                ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)[BackgroundViewModel::class.java]
        }
    }
}
