/*
 * Dagger module that provides the text editor and text menu view models. Both are obtained from
 * the fragment's host activity through the injected factory, so all fragments of that activity
 * share the same instances.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel
import dagger.Module
import dagger.Provides

@Module(includes = [ViewModelBindings::class])
abstract class ViewModelModule12 {
  @Module
  companion object {
    @JvmStatic
    @Provides
    fun provideViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): TextEditorViewModel {
      return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
        .get(TextEditorViewModel::class.java)
    }

    @JvmStatic
    @Provides
    fun provideSharedViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): TextMenuViewModel {
      return ViewModelProviders.of(fragment.requireActivity(), viewModelFactory)
        .get(TextMenuViewModel::class.java)
    }
  }
}
