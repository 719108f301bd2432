package unnamed

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.editor.MediaActivity
import com.quavetia.stuckyi.presentation.editor.MediaFragment
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.ResourceViewModel
import com.quavetia.stuckyi.presentation.viewmodel.UndoRedoViewModel
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.android.ContributesAndroidInjector
import kotlin.jvm.JvmStatic

/**
 * The editor screen's graph: MediaActivity and the fragments it shows share the view models kept
 * in the activity's ViewModelStore (one EditorViewModel2 for all); each fragment gets its injector
 * here.
 */
@Module
abstract class MediaActivityModule {

    @Binds
    abstract fun bindActivity(activity: MediaActivity): FragmentActivity

    @ContributesAndroidInjector
    abstract fun mediaFragment(): MediaFragment

    @ContributesAndroidInjector
    abstract fun editorSingleMenuFragment(): EditorSingleMenuFragment

    @ContributesAndroidInjector
    abstract fun editorRatioFragment(): EditorRatioFragment

    @ContributesAndroidInjector
    abstract fun mediaOutlineFragment(): MediaOutlineFragment

    @ContributesAndroidInjector
    abstract fun mediaSpeedFragment(): MediaSpeedFragment

    @ContributesAndroidInjector
    abstract fun audioAmplificationFragment(): AudioAmplificationFragment

    @ContributesAndroidInjector
    abstract fun rotateFragment(): RotateFragment

    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideEditorViewModel(activity: FragmentActivity, viewModelFactory: ViewModelFactory): EditorViewModel2 =
            ViewModelProviders.of(activity, viewModelFactory)[EditorViewModel2::class.java]

        @Provides
        @JvmStatic
        fun provideEditorRatioViewModel(activity: FragmentActivity, viewModelFactory: ViewModelFactory): EditorRatioViewModel =
            ViewModelProviders.of(activity, viewModelFactory)[EditorRatioViewModel::class.java]

        @Provides
        @JvmStatic
        fun provideResourceViewModel(activity: FragmentActivity, viewModelFactory: ViewModelFactory): ResourceViewModel =
            ViewModelProviders.of(activity, viewModelFactory)[ResourceViewModel::class.java]

        @Provides
        @JvmStatic
        fun provideUndoRedoViewModel(activity: FragmentActivity, viewModelFactory: ViewModelFactory): UndoRedoViewModel =
            ViewModelProviders.of(activity, viewModelFactory)[UndoRedoViewModel::class.java]
    }
}
