/*
 * Dagger factory that hands out a BridgeViewModel built from a Fragment and a ViewModelFactory. On
 * every call, get pulls both inputs from their providers and passes them to provideBridge.
 * provideBridge forwards them to ViewModelModule.provideBridgeViewModel and throws
 * NullPointerException with the quoted message if that returns null. create and the constructor
 * only store the two providers.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.bridge.BridgeViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentBridgeFactory implements Factory<BridgeViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public FragmentBridgeFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public BridgeViewModel get() {
    return provideBridge(fragmentProvider.get(), factoryProvider.get());
  }

  public static FragmentBridgeFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new FragmentBridgeFactory(fragmentProvider, factoryProvider);
  }

  public static BridgeViewModel provideBridge(Fragment fragment, ViewModelFactory factory) {
    return Preconditions.checkNotNull(ViewModelModule.provideBridgeViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
