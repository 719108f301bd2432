/*
 * Supplies a StoreViewModel by calling StoreViewModelModule.provideStoreViewModel with a Fragment
 * and a ViewModelFactory, both requested from their providers on every get. The result is checked
 * for null before it is returned.
 */
package com.quavetia.stuckyi.presentation.store;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class StoreViewModelProvider implements Factory<StoreViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public StoreViewModelProvider(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public StoreViewModel get() {
    return provideStoreViewModel(fragmentProvider.get(), factoryProvider.get());
  }

  public static StoreViewModelProvider create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new StoreViewModelProvider(fragmentProvider, factoryProvider);
  }

  /**
   * A null from the module method throws a NullPointerException with the message below instead of
   * returning null.
   */
  public static StoreViewModel provideStoreViewModel(Fragment fragment, ViewModelFactory factory) {
    return Preconditions.checkNotNull(
        StoreViewModelModule.provideStoreViewModel(fragment, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
