/*
 * Supplies an EditorViewModel2 from PipViewModelModule.providePlayerViewModel, using a Fragment
 * and a ViewModelFactory taken from its two providers.
 */
package com.quavetia.stuckyi.presentation.editor.pip;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class PipViewModelFactory implements Factory<EditorViewModel2> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public PipViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  /**
   * Both providers are queried every time and the work is passed to provide, so nothing is stored
   * here.
   */
  @Override
  public EditorViewModel2 get() {
    return provide(fragmentProvider.get(), factoryProvider.get());
  }

  public static PipViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new PipViewModelFactory(fragmentProvider, factoryProvider);
  }

  /**
   * Static entry usable without an instance; a null module result becomes NullPointerException
   * with the message below.
   */
  public static EditorViewModel2 provide(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(PipViewModelModule.providePlayerViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
