package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.cover.CoverEditViewModel
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.android.ContributesAndroidInjector

/**
 * The injector of the gallery page PickMediaFragment, which BackgroundEditorFragment opens for an
 * image background (and the cover screen for a cover image). Its editor view models
 * (MediaPickerViewModel, StickerViewModel2, EditorViewModel2, BackgroundViewModel) come from
 * EditorFragmentViewModels; the one it adds, CoverEditViewModel, comes from the activity's store here.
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
        }
    }
}
