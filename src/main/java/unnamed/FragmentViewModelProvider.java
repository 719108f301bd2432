/*
 * Dagger factory for EditorViewModel2. On each get() it takes a Fragment and a ViewModelFactory
 * from its providers and hands them to ViewModelModule.provideEditorViewModel, rejecting a null
 * result.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FragmentViewModelProvider implements Factory<EditorViewModel2> {
  private final Provider<Fragment> fragmentProvider;

  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public FragmentViewModelProvider(Provider<Fragment> fragmentProvider,
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public EditorViewModel2 get() {
    // Both providers are queried on every call. Whether repeated calls share instances depends on
    // how those providers are scoped.
    return provideViewModel(fragmentProvider.get(), viewModelFactoryProvider.get());
  }

  public static EditorViewModel2 provideViewModel(Fragment fragment,
      ViewModelFactory viewModelFactory) {
    // A null result from the module throws a NullPointerException carrying this message instead of
    // being returned.
    return Preconditions.checkNotNull(ViewModelModule.provideEditorViewModel(fragment, viewModelFactory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
