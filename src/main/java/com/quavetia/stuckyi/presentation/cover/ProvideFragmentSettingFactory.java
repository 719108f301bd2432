/*
 * Dagger factory producing a CoverEditViewModel: get() reads a Fragment and a ViewModelFactory
 * from its providers and delegates to CoverViewModelModule2.provideFragmentSetting, through a
 * static method a component can also call directly.
 */
package com.quavetia.stuckyi.presentation.cover;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import unnamed.ViewModelFactory;

public final class ProvideFragmentSettingFactory implements Factory<CoverEditViewModel> {
  private final Provider<Fragment> fragmentProvider;

  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public ProvideFragmentSettingFactory(Provider<Fragment> fragmentProvider,
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public CoverEditViewModel get() {
    return provideFragmentSetting(fragmentProvider.get(), viewModelFactoryProvider.get());
  }

  public static CoverEditViewModel provideFragmentSetting(Fragment fragment,
      ViewModelFactory viewModelFactory) {
    // A null from the module throws NullPointerException here instead of reaching an injected
    // field.
    return Preconditions.checkNotNull(CoverViewModelModule2.provideFragmentSetting(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
