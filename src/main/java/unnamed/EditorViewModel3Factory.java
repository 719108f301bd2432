/*
 * Supplies EditorViewModel3 to Dagger: get() reads a Fragment and a ViewModelFactory from its two
 * providers and passes them to provide, which asks FragmentViewModelModule3 for the view model and
 * rejects null. A second static method, provideEditorViewModel3, applies the same null check to
 * ViewModelProvidersModule.provideInfoViewModel instead.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EditorViewModel3Factory implements Factory<EditorViewModel3> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public EditorViewModel3Factory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public EditorViewModel3 get() {
    return provide(fragmentProvider.get(), viewModelFactoryProvider.get());
  }

  public static EditorViewModel3Factory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new EditorViewModel3Factory(fragmentProvider, viewModelFactoryProvider);
  }

  /**
   * Not on the path get() takes: it delegates to ViewModelProvidersModule.provideInfoViewModel, so
   * its result comes from different module code than the one get() returns.
   */
  public static EditorViewModel3 provideEditorViewModel3(Fragment fragment, ViewModelFactory factory) {
    return Preconditions.checkNotNull(
        ViewModelProvidersModule.provideInfoViewModel(fragment, factory), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * A null from provideEditorViewModel3 throws NullPointerException with the given message, so
   * callers always get a value.
   */
  public static EditorViewModel3 provide(Fragment fragment, ViewModelFactory viewModelFactory) {
    return Preconditions.checkNotNull(FragmentViewModelModule3.provideEditorViewModel3(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
