/*
 * Supplies an EditorViewModel2 for a fragment. get() resolves the Fragment and ViewModelFactory
 * and passes them to StyleViewModelModule.provideHostViewModel.
 */
package com.quavetia.stuckyi.presentation.style;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import javax.inject.Provider;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class StyleViewModelFactory implements Factory<EditorViewModel2> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public StyleViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  public static StyleViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new StyleViewModelFactory(fragmentProvider, factoryProvider);
  }

  @Override
  public EditorViewModel2 get() {
    // Both providers are resolved on each call, and nothing is cached in this factory.
    return provideViewModel(fragmentProvider.get(), factoryProvider.get());
  }

  public static EditorViewModel2 provideViewModel(Fragment fragment, ViewModelFactory factory) {
    // A null from provideHostViewModel becomes a NullPointerException with this message, so get()
    // never returns null. The sibling StyleSecondaryViewModelFactory calls provideItemViewModel
    // instead.
    return Preconditions.checkNotNull(StyleViewModelModule.provideHostViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
