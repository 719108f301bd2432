/*
 * Supplies a StyleViewModel tied to a fragment. get() resolves the Fragment and ViewModelFactory
 * and passes both to StyleViewModelModule.provideItemViewModel.
 */
package com.quavetia.stuckyi.presentation.style;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.StyleViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class StyleSecondaryViewModelFactory implements Factory<StyleViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public StyleSecondaryViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public StyleViewModel get() {
    // Both providers are resolved on every call, and this class keeps no view model of its own.
    return provideSecondaryViewModel(fragmentProvider.get(), factoryProvider.get());
  }

  public static StyleSecondaryViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new StyleSecondaryViewModelFactory(fragmentProvider, factoryProvider);
  }

  public static StyleViewModel provideSecondaryViewModel(Fragment fragment, ViewModelFactory factory) {
    // This uses provideItemViewModel, whereas StyleViewModelFactory calls provideHostViewModel for
    // an EditorViewModel2. A null result throws NullPointerException with this message.
    return Preconditions.checkNotNull(StyleViewModelModule.provideItemViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
