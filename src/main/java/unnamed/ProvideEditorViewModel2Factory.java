/*
 * Dagger factory for EditorViewModel2 backed by MediaViewModelModule. Each get reads the Fragment
 * and ViewModelFactory providers again. Whether the same view model comes back therefore depends
 * on the module and the ViewModelFactory, not on this class.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideEditorViewModel2Factory implements Factory<EditorViewModel2> {
  private final Provider<Fragment> fProvider;
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public ProvideEditorViewModel2Factory(Provider<Fragment> fProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.fProvider = fProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public EditorViewModel2 get() {
    return provideViewModel(fProvider.get(), viewModelFactoryProvider.get());
  }

  /**
   * Static factory that only wraps the two providers; nothing is fetched until get is called.
   */
  public static ProvideEditorViewModel2Factory create(Provider<Fragment> fProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new ProvideEditorViewModel2Factory(fProvider, viewModelFactoryProvider);
  }

  /**
   * Returns MediaViewModelModule.provideEditorViewModel2. A null result throws NullPointerException,
   * because the binding is not nullable.
   */
  public static EditorViewModel2 provideViewModel(Fragment f,
      ViewModelFactory viewModelFactory) {
    return Preconditions.checkNotNull(MediaViewModelModule.provideEditorViewModel2(f, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
