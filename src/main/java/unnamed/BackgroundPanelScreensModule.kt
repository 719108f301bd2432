package unnamed

import androidx.fragment.app.Fragment
import dagger.Binds
import dagger.Module
import dagger.android.ContributesAndroidInjector

/**
 * The injectors of the two panels BackgroundEditorFragment opens as its children: the blur/colour
 * panel (PhotoBackgroundFragment) and the image panel (EditorBackgroundFragment). Both take the
 * editor's EditorViewModel2, BackgroundViewModel and ColorPickerViewModel from the activity's store
 * (BackgroundViewModelModule); their other members stand at the root.
 */
@Module
abstract class BackgroundPanelScreensModule {

    @ContributesAndroidInjector(modules = [PhotoBackgroundFragmentBinding::class, BackgroundViewModelModule::class])
    abstract fun photoBackgroundFragment(): PhotoBackgroundFragment

    @ContributesAndroidInjector(modules = [EditorBackgroundFragmentBinding::class, BackgroundViewModelModule::class])
    abstract fun editorBackgroundFragment(): EditorBackgroundFragment

    @Module
    abstract class PhotoBackgroundFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: PhotoBackgroundFragment): Fragment
    }

    @Module
    abstract class EditorBackgroundFragmentBinding {
        @Binds
        abstract fun bindFragment(fragment: EditorBackgroundFragment): Fragment
    }
}
