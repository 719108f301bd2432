/*
 * Dagger factory that, on each get, pulls a Fragment and a ViewModelFactory from its providers and
 * passes them to EffectFragmentModule.provideEffectFragment. provide wraps that result in
 * Preconditions.checkNotNull, so a null from the module method fails with a NullPointerException
 * carrying the message given there. create is the static way to obtain the factory itself.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideFragmentFactory implements Factory<FavoritePanelViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public ProvideFragmentFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public FavoritePanelViewModel get() {
    // Both providers are queried on every call, so each request gets whatever Fragment and
    // ViewModelFactory they supply at that moment.
    return provide(fragmentProvider.get(), viewModelFactoryProvider.get());
  }

  public static ProvideFragmentFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new ProvideFragmentFactory(fragmentProvider, viewModelFactoryProvider);
  }

  public static FavoritePanelViewModel provide(Fragment fragment, ViewModelFactory viewModelFactory) {
    return Preconditions.checkNotNull(EffectFragmentModule.provideEffectFragment(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
