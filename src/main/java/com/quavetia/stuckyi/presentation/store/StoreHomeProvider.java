/*
 * Supplies a HomeViewModel by calling StoreViewModelModule.provideHomeViewModel with a Fragment
 * and a ViewModelFactory, both requested from their providers on every get. The result is checked
 * for null before it is returned.
 */
package com.quavetia.stuckyi.presentation.store;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.home.HomeViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class StoreHomeProvider implements Factory<HomeViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public StoreHomeProvider(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public HomeViewModel get() {
    return provideHomeViewModel(fragmentProvider.get(), factoryProvider.get());
  }

  public static StoreHomeProvider create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new StoreHomeProvider(fragmentProvider, factoryProvider);
  }

  /**
   * A null from the module method throws a NullPointerException with the message below, so callers
   * never receive null from this provider.
   */
  public static HomeViewModel provideHomeViewModel(Fragment fragment, ViewModelFactory factory) {
    return Preconditions.checkNotNull(
        StoreViewModelModule.provideHomeViewModel(fragment, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
