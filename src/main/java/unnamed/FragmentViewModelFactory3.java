/*
 * Dagger factory for EditorViewModel3. On every get it reads the Fragment and ViewModelFactory
 * providers again and passes both to AutoCaptionViewModelModule.provideAutoCaptionViewModel.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentViewModelFactory3 implements Factory<EditorViewModel3> {
  private final Provider<Fragment> fProvider;
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public FragmentViewModelFactory3(Provider<Fragment> fProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.fProvider = fProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public EditorViewModel3 get() {
    return provideViewModel(fProvider.get(), viewModelFactoryProvider.get());
  }

  public static FragmentViewModelFactory3 create(Provider<Fragment> fProvider, Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new FragmentViewModelFactory3(fProvider, viewModelFactoryProvider);
  }

  public static EditorViewModel3 provideViewModel(Fragment f,
      ViewModelFactory viewModelFactory) {
    return Preconditions.checkNotNull(AutoCaptionViewModelModule.provideAutoCaptionViewModel(f, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
