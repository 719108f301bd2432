/*
 * Supplies the TtsViewModel to the fragment by resolving the Fragment and a ViewModelFactory and
 * passing them to TtsModule.provideTtsStateViewModel.
 */
package com.quavetia.stuckyi.presentation.editor.tts;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class TtsViewModelProvider implements Factory<TtsViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public TtsViewModelProvider(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public TtsViewModel get() {
    // Both providers are queried on every get(), and nothing is cached here.
    return provideViewModel(fragmentProvider.get(), factoryProvider.get());
  }

  public static TtsViewModelProvider create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new TtsViewModelProvider(fragmentProvider, factoryProvider);
  }

  public static TtsViewModel provideViewModel(Fragment fragment, ViewModelFactory factory) {
    // A null from the module method becomes a NullPointerException with this message instead of
    // reaching the fragment.
    return Preconditions.checkNotNull(TtsModule.provideTtsStateViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
