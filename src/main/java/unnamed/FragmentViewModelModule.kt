/*
 * Dagger module that provides ViewModels keyed to the fragment's host activity rather than to the
 * fragment itself. Fragments of the same activity therefore share one instance of each.
 * requireActivity throws if the fragment is not attached.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel
import com.quavetia.stuckyi.presentation.viewmodel.MediaPickerViewModel
import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module(includes = [ViewModelBindings::class])
abstract class FragmentViewModelModule {

  @Module
  companion object {
    /**
     * Both providers use the injected factory, so ViewModelBindings supplies how each ViewModel is
     * built.
     */
    @Provides
    @JvmStatic
    fun provideBridgeViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): BridgeViewModel =
      ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(BridgeViewModel::class.java)

    @Provides
    @JvmStatic
    fun provideMeViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): MediaPickerViewModel =
      ViewModelProviders.of(fragment.requireActivity(), viewModelFactory).get(MediaPickerViewModel::class.java)
  }
}
