/*
 * Dagger factory for EditorViewModel2: get() fetches a Fragment and a ViewModelFactory from its
 * two providers on each call and passes them through provide to
 * ViewModelModule.provideEditorViewModel2. If the module returns null, a NullPointerException with
 * a fixed message is thrown instead of returning null.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentViewModelFactory4 implements Factory<EditorViewModel2> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public FragmentViewModelFactory4(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public EditorViewModel2 get() {
    return provide(fragmentProvider.get(), factoryProvider.get());
  }

  public static FragmentViewModelFactory4 create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new FragmentViewModelFactory4(fragmentProvider, factoryProvider);
  }

  /**
   * Usable without a factory instance; it applies the same null check that get() relies on.
   */
  public static EditorViewModel2 provide(Fragment fragment, ViewModelFactory factory) {
    return Preconditions.checkNotNull(
        ViewModelModule.provideEditorViewModel2(fragment, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
