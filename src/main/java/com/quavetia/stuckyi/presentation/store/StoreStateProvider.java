/*
 * Supplies a BannerViewModel from a Fragment and a ViewModelFactory, both requested from their
 * providers on every get. The work is delegated to a StoreViewModelModule method, and the result
 * is checked for null.
 */
package com.quavetia.stuckyi.presentation.store;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class StoreStateProvider implements Factory<BannerViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public StoreStateProvider(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public BannerViewModel get() {
    return provideBannerViewModel(fragmentProvider.get(), factoryProvider.get());
  }

  public static StoreStateProvider create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new StoreStateProvider(fragmentProvider, factoryProvider);
  }

  /**
   * Although named for the banner view model, this calls
   * StoreViewModelModule.provideContainerViewModel. A null result throws a NullPointerException
   * with the message below.
   */
  public static BannerViewModel provideBannerViewModel(Fragment fragment, ViewModelFactory factory) {
    return Preconditions.checkNotNull(
        StoreViewModelModule.provideContainerViewModel(fragment, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
