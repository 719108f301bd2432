package unnamed;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideBridgeViewModelFactory implements Factory<com.quavetia.stuckyi.presentation.bridge.BridgeViewModel> {
    /**
     * Delegates to FragmentViewModelModule10 and throws NullPointerException if it yields null.
     */
    public static com.quavetia.stuckyi.presentation.bridge.BridgeViewModel provideBridge(Fragment fragment, ViewModelFactory factory) {
        return Preconditions.checkNotNull(FragmentViewModelModule10.provideBridgeViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
