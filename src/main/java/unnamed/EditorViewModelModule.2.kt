package unnamed

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.LayerViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(includes = arrayOf(ActivityBindingModule::class))
abstract class EditorViewModelModule {

    @Module
    companion object {
        /**
         * ViewModelProviders scopes this to the activity, so every injection within one activity
         * receives the same LayerViewModel instance.
         */
        @JvmStatic
        @Provides
        fun provideLayerViewModel(
            activity: FragmentActivity,
            viewModelFactory: ViewModelFactory
        ): LayerViewModel =
            ViewModelProviders.of(activity, viewModelFactory).get(LayerViewModel::class.java)
    }
}
