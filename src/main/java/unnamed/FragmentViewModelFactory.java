/*
 * Dagger factory that produces an EditorViewModel2 by fetching a Fragment and a ViewModelFactory
 * from their providers and passing them to ViewModelFactory5's module method. The providers are
 * asked again on every get, so each call's result depends on what those providers and the module
 * method return at that moment.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentViewModelFactory implements Factory<EditorViewModel2> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public FragmentViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public EditorViewModel2 get() {
    // Passes the graph's fragment and factory to the provider. A null result throws
    // NullPointerException with the message below.
    return provideViewModel(fragmentProvider.get(), factoryProvider.get());
  }

  /**
   * Static counterpart to the constructor, used to create the factory without naming the class's
   * constructor.
   */
  public static FragmentViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new FragmentViewModelFactory(fragmentProvider, factoryProvider);
  }

  /**
   * Can be called without a factory instance; checkNotNull returns the module's result unchanged
   * when it is not null.
   */
  public static EditorViewModel2 provideViewModel(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(ViewModelModule5.provideFragmentViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
