/*
 * Dagger factory for TextEditorViewModel: on each get() it pulls a Fragment and a ViewModelFactory
 * from its providers and passes them through provide to FragmentModule.provideTextEditorViewModel.
 * A null from the module becomes a NullPointerException with a fixed message rather than a null
 * return.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.TextEditorViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlayerViewModelFactory implements Factory<TextEditorViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public PlayerViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public TextEditorViewModel get() {
    return provide(fragmentProvider.get(), factoryProvider.get());
  }

  public static PlayerViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new PlayerViewModelFactory(fragmentProvider, factoryProvider);
  }

  /**
   * Static form used without an instance, with the same null check that get() goes through.
   */
  public static TextEditorViewModel provide(Fragment fragment, ViewModelFactory factory) {
    return Preconditions.checkNotNull(
        FragmentModule.provideTextEditorViewModel(fragment, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
