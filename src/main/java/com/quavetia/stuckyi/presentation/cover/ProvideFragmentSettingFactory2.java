/*
 * Dagger factory that produces a CoverEditViewModel from CoverModule.provideFragmentSetting,
 * feeding it the Fragment and ViewModelFactory read from its two providers.
 */
package com.quavetia.stuckyi.presentation.cover;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import unnamed.ViewModelFactory;

public final class ProvideFragmentSettingFactory2 implements Factory<CoverEditViewModel> {
  private final Provider<Fragment> fragmentProvider;

  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public ProvideFragmentSettingFactory2(Provider<Fragment> fragmentProvider,
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public CoverEditViewModel get() {
    // No caching: every get() asks both providers and the module again.
    return provideFragmentSetting(fragmentProvider.get(), viewModelFactoryProvider.get());
  }

  public static CoverEditViewModel provideFragmentSetting(Fragment fragment,
      ViewModelFactory viewModelFactory) {
    // checkNotNull makes a null module result fail at once with NullPointerException.
    return Preconditions.checkNotNull(CoverModule.provideFragmentSetting(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
