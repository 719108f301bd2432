/*
 * Supplies a MotionViewModel through MotionViewModelModule.provideMotionViewModel, given a
 * Fragment and a ViewModelFactory from its two providers, unlike MotionControllerFactory, which
 * constructs one directly from the Application.
 */
package com.quavetia.stuckyi.presentation.editor.motion;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class MotionControllerProvider implements Factory<MotionViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public MotionControllerProvider(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  /**
   * Fetches both inputs on each call and defers to provide; no result is held here.
   */
  @Override
  public MotionViewModel get() {
    return provide(fragmentProvider.get(), factoryProvider.get());
  }

  public static MotionControllerProvider create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new MotionControllerProvider(fragmentProvider, factoryProvider);
  }

  /**
   * A null from the module method is turned into a NullPointerException carrying the message
   * below.
   */
  public static MotionViewModel provide(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(MotionViewModelModule.provideMotionViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
