/*
 * Dagger factory that builds a CoverTemplateViewModel by reading a Fragment and a ViewModelFactory
 * from its providers and delegating to CoverModule.provideCoverPresenter. The static method lets a
 * component call the module without this factory, and checkNotNull turns a null result into a
 * NullPointerException carrying the fixed message.
 */
package com.quavetia.stuckyi.presentation.cover;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import unnamed.ViewModelFactory;

public final class ProvideCoverPresenterFactory implements Factory<CoverTemplateViewModel> {
  private final Provider<Fragment> fragmentProvider;

  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public ProvideCoverPresenterFactory(Provider<Fragment> fragmentProvider,
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public CoverTemplateViewModel get() {
    // Java evaluates arguments left to right, so the Fragment provider is read before the
    // ViewModelFactory provider; nothing is cached between calls.
    return provideCoverPresenter(fragmentProvider.get(), viewModelFactoryProvider.get());
  }

  public static CoverTemplateViewModel provideCoverPresenter(Fragment fragment,
      ViewModelFactory viewModelFactory) {
    return Preconditions.checkNotNull(CoverModule.provideCoverPresenter(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
