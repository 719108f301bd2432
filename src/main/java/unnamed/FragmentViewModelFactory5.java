package unnamed;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentViewModelFactory5 implements Factory<PipTrimViewModel> {
  /**
   * Never returns null. A null from providePipViewModel throws NullPointerException with the
   * quoted message.
   */
  public static PipTrimViewModel provideViewModel(Fragment instance, ViewModelFactory factory) {
    return Preconditions.checkNotNull(ViewModelProviderModule.providePipViewModel(instance, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
