/*
 * Supplies a StickerViewModel2 by taking a Fragment and a ViewModelFactory from their providers on
 * each get and passing them to FragmentViewModelModule2.provideStickerViewModel.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentDependencyFactory implements Factory<StickerViewModel2> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> vmFactoryProvider;

  public FragmentDependencyFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> vmFactoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.vmFactoryProvider = vmFactoryProvider;
  }

  @Override
  public StickerViewModel2 get() {
    // Both providers are queried on every call, fragment first, and nothing is cached here.
    return provideDependency(fragmentProvider.get(), vmFactoryProvider.get());
  }

  public static FragmentDependencyFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> vmFactoryProvider) {
    return new FragmentDependencyFactory(fragmentProvider, vmFactoryProvider);
  }

  public static StickerViewModel2 provideDependency(Fragment fragment,
      ViewModelFactory vmFactory) {
    // A null result from the module method becomes a NullPointerException with this message
    // instead of being returned.
    return Preconditions.checkNotNull(FragmentViewModelModule2.provideStickerViewModel(fragment, vmFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
