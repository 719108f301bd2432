/*
 * Supplies EditorViewModel2 to Dagger from two providers, a Fragment and a ViewModelFactory. Each
 * get() resolves both providers again, fragment first, and passes the pair to the static provider
 * method. Nothing is cached here, so whether repeated calls return one view model or several
 * depends on the module and the factory it receives. create and the constructor build the same
 * object.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EditorViewModel2Factory implements Factory<EditorViewModel2> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public EditorViewModel2Factory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public EditorViewModel2 get() {
    return provideEditorViewModel2(fragmentProvider.get(), factoryProvider.get());
  }

  public static EditorViewModel2Factory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new EditorViewModel2Factory(fragmentProvider, factoryProvider);
  }

  /**
   * Returns the view model built by BackgroundViewModelModule.provideLayer. A null result throws
   * NullPointerException instead of being injected.
   */
  public static EditorViewModel2 provideEditorViewModel2(Fragment fragment, ViewModelFactory factory) {
    return Preconditions.checkNotNull(
        BackgroundViewModelModule.provideLayer(fragment, factory), 
        "Cannot return null from a non-@Nullable @Provides method"
    );
  }
}
