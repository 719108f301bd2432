/*
 * Supplies an ActivityViewModel to Dagger. get() pulls a Fragment and a ViewModelFactory from its
 * two providers and passes them to ViewModelModule5.provideActivityViewModel through the static
 * provideActivityViewModel. That method rejects a null result, so a missing view model fails at
 * injection time instead of being stored.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivityViewModelFactory implements Factory<ActivityViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public ActivityViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public ActivityViewModel get() {
    return provideActivityViewModel(fragmentProvider.get(), factoryProvider.get());
  }

  public static ActivityViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new ActivityViewModelFactory(fragmentProvider, factoryProvider);
  }

  /**
   * Preconditions.checkNotNull throws NullPointerException with the fixed message when the module
   * returns null; any other value passes through unchanged.
   */
  public static ActivityViewModel provideActivityViewModel(Fragment fragment, ViewModelFactory factory) {
    return Preconditions.checkNotNull(
        ViewModelModule5.provideActivityViewModel(fragment, factory), 
        "Cannot return null from a non-@Nullable @Provides method"
    );
  }
}
