/*
 * Dagger module that supplies BridgeViewModel and MediaPickerViewModel to a fragment's graph. Each
 * instance comes from the hosting activity's ViewModel store through the injected factory, so
 * fragments under the same activity receive the same instance.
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
abstract class BridgeViewModelModule {
  @Module
  companion object {
    @JvmStatic
    @Provides
    fun provideBridgeViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): BridgeViewModel {
        // requireActivity throws IllegalStateException if the fragment is not attached, so this
        // binding can only be resolved after attachment.
        return ViewModelProviders.of(
            fragment.requireActivity(),
            viewModelFactory
        ).get(BridgeViewModel::class.java)
    }

    @JvmStatic
    @Provides
    fun provideMediaPickerViewModel(fragment: Fragment, viewModelFactory: ViewModelFactory): MediaPickerViewModel {
      return ViewModelProviders.of(
              fragment.requireActivity(),
              viewModelFactory
      ).get(MediaPickerViewModel::class.java)
    }
  }
}
