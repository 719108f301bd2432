/*
 * Dagger Factory that produces a PipTrimViewModel. It takes a Fragment and a ViewModelFactory from
 * its two providers and delegates to ViewModelProviderModule.providePipViewModel.
 */
package unnamed;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FragmentViewModelFactory5 implements Factory<PipTrimViewModel> {
  private final Provider<Fragment> instanceProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public FragmentViewModelFactory5(Provider<Fragment> instanceProvider, Provider<ViewModelFactory> factoryProvider) {
    this.instanceProvider = instanceProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public PipTrimViewModel get() {
    return provideViewModel(instanceProvider.get(), factoryProvider.get());
  }

  public static FragmentViewModelFactory5 create(Provider<Fragment> instanceProvider, Provider<ViewModelFactory> factoryProvider) {
    return new FragmentViewModelFactory5(instanceProvider, factoryProvider);
  }

  /**
   * Static form of get for callers that already hold both inputs. A null result from the module
   * method fails inside Preconditions with a NullPointerException and that message, instead of
   * being returned.
   */
  public static PipTrimViewModel provideViewModel(Fragment instance, ViewModelFactory factory) {
    return Preconditions.checkNotNull(ViewModelProviderModule.providePipViewModel(instance, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
