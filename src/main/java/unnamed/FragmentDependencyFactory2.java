/*
 * Dagger factory that yields a StickerViewModel2 from a Fragment and a ViewModelFactory. Each get
 * call asks both providers afresh and hands the values to provideDependency. provideDependency
 * delegates to FragmentViewModelModule5.provideSecondViewModel and throws NullPointerException
 * with the quoted message if the module returns null.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentDependencyFactory2 implements Factory<StickerViewModel2> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public FragmentDependencyFactory2(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public StickerViewModel2 get() {
    return provideDependency(fragmentProvider.get(), factoryProvider.get());
  }

  public static FragmentDependencyFactory2 create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new FragmentDependencyFactory2(fragmentProvider, factoryProvider);
  }

  public static StickerViewModel2 provideDependency(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(FragmentViewModelModule5.provideSecondViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
