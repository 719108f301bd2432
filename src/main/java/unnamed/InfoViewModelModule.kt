/*
 * Dagger module providing EditorViewModel3 and EditorViewModel2 for a fragment. Both are taken
 * from the host activity's ViewModel store with the injected factory, so they are shared across
 * that activity's fragments.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(includes = [ViewModelBindings::class])
abstract class InfoViewModelModule {
  @Module
  companion object {
    @JvmStatic
    @Provides
    fun provideEditorViewModel3(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel3 {
        // requireActivity fails with IllegalStateException when the fragment is detached.
        return ViewModelProviders.of(
            fragment.requireActivity(),
            viewModelFactory
        ).get(EditorViewModel3::class.java)
    }

    @JvmStatic
    @Provides
    fun provideEditorViewModel2(fragment: Fragment, viewModelFactory: ViewModelFactory): EditorViewModel2 {
        return ViewModelProviders.of(
                fragment.requireActivity(),
                viewModelFactory
        ).get(EditorViewModel2::class.java)
    }
  }
}
