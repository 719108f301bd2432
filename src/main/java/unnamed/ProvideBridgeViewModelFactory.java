/*
 * Dagger factory for BridgeViewModel: get takes the current Fragment and ViewModelFactory from
 * their providers and delegates to FragmentViewModelModule10.provideBridgeViewModel. Only the two
 * providers are held.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideBridgeViewModelFactory implements Factory<com.quavetia.stuckyi.presentation.bridge.BridgeViewModel> {
    private final Provider<Fragment> fragmentProvider;
    private final Provider<ViewModelFactory> factoryProvider;

    public ProvideBridgeViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
        this.fragmentProvider = fragmentProvider;
        this.factoryProvider = factoryProvider;
    }

    @Override
    public com.quavetia.stuckyi.presentation.bridge.BridgeViewModel get() {
        // Both providers are queried on every get, so any reuse of the view model depends on their
        // scopes and the module method.
        return provideBridge(fragmentProvider.get(), factoryProvider.get());
    }

    public static ProvideBridgeViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
        return new ProvideBridgeViewModelFactory(fragmentProvider, factoryProvider);
    }

    public static com.quavetia.stuckyi.presentation.bridge.BridgeViewModel provideBridge(Fragment fragment, ViewModelFactory factory) {
        // A null view model from the module throws a NullPointerException with this message
        // instead of being injected.
        return Preconditions.checkNotNull(FragmentViewModelModule10.provideBridgeViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
    }
}
