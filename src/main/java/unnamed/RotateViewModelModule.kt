/*
 * Dagger module that supplies the undo/redo and editor view models from the ViewModelProvider of
 * the fragment's host activity. Every consumer injected through it therefore shares the activity's
 * instances instead of getting fragment-scoped ones. It also includes the bindings from
 * ViewModelBindings.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.UndoRedoViewModel
import dagger.Module
import dagger.Provides

@Module(includes = [ViewModelBindings::class])
abstract class RotateViewModelModule {

    @Module
    companion object Providers {
        @Provides
        @JvmStatic
        fun provideFirstViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): UndoRedoViewModel {
            // requireActivity throws IllegalStateException when the fragment is not attached, so
            // these providers must run after attach.
            val provider = ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
            return provider.get(UndoRedoViewModel::class.java)
        }

        @Provides
        @JvmStatic
        fun provideSecondViewModel(
            fragment: Fragment,
            viewModelFactory: ViewModelFactory
        ): EditorViewModel2 {
            val provider = ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
            return provider.get(EditorViewModel2::class.java)
        }
    }
}
