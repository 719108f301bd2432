/*
 * Dagger factory for EditorViewModel2 that forwards the Fragment and ViewModelFactory from its
 * providers to CoverViewModelModule2.provideViewModel.
 */
package com.quavetia.stuckyi.presentation.cover;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import unnamed.ViewModelFactory;

public final class ProvideViewModelFactory implements Factory<EditorViewModel2> {
  private final Provider<Fragment> fragmentProvider;

  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public ProvideViewModelFactory(Provider<Fragment> fragmentProvider,
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public EditorViewModel2 get() {
    // The Fragment provider is read before the ViewModelFactory provider, since Java evaluates
    // arguments left to right; each call reads both again.
    return provideViewModel(fragmentProvider.get(), viewModelFactoryProvider.get());
  }

  public static EditorViewModel2 provideViewModel(Fragment fragment,
      ViewModelFactory viewModelFactory) {
    // A null result throws NullPointerException with the message below instead of being returned.
    return Preconditions.checkNotNull(CoverViewModelModule2.provideViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
