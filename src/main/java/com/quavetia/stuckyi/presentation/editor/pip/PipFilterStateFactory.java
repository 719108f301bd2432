/*
 * Supplies a PipTrimViewModel through PipViewModelModule3.providePipViewModel, with a Fragment and
 * a ViewModelFactory drawn from its two providers.
 */
package com.quavetia.stuckyi.presentation.editor.pip;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.PipTrimViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class PipFilterStateFactory implements Factory<PipTrimViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public PipFilterStateFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  /**
   * Each call reads both providers again; no view model is stored here.
   */
  @Override
  public PipTrimViewModel get() {
    return provide(fragmentProvider.get(), factoryProvider.get());
  }

  public static PipFilterStateFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new PipFilterStateFactory(fragmentProvider, factoryProvider);
  }

  /**
   * The module result is passed through unchanged unless it is null, which throws
   * NullPointerException with the message below.
   */
  public static PipTrimViewModel provide(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(PipViewModelModule3.providePipViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
