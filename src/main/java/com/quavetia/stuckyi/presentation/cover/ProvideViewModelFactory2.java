/*
 * Dagger factory for EditorViewModel2 that uses CoverModule.provideViewModel; it takes the same
 * Fragment and ViewModelFactory inputs as the CoverViewModelModule2 variant.
 */
package com.quavetia.stuckyi.presentation.cover;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import unnamed.ViewModelFactory;

public final class ProvideViewModelFactory2 implements Factory<EditorViewModel2> {
  private final Provider<Fragment> fragmentProvider;

  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public ProvideViewModelFactory2(Provider<Fragment> fragmentProvider,
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  @Override
  public EditorViewModel2 get() {
    // Each call reads both providers again; nothing is kept in this factory.
    return provideViewModel(fragmentProvider.get(), viewModelFactoryProvider.get());
  }

  public static EditorViewModel2 provideViewModel(Fragment fragment,
      ViewModelFactory viewModelFactory) {
    // checkNotNull rejects a null module result with NullPointerException.
    return Preconditions.checkNotNull(CoverModule.provideViewModel(fragment, viewModelFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
