package unnamed;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentBridgeFactory implements Factory<BridgeViewModel> {
  public static BridgeViewModel provideBridge(Fragment fragment, ViewModelFactory factory) {
    return Preconditions.checkNotNull(ViewModelModule.provideBridgeViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
