package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.LayerViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(includes = [ViewModelBindings::class])
abstract class EditorViewModelModule {

    @Module
    companion object {
        /**
         * Scoped to the host activity rather than the fragment, so all fragments of one activity
         * share the same StoreViewModel.
         */
        @Provides
        @JvmStatic
        fun provideEditorViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): StoreViewModel =
            ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
                .get(StoreViewModel::class.java)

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
