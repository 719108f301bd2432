/*
 * Supplies a MotionViewModel by handing a Fragment and a ViewModelFactory to
 * MotionModule.provideMotionViewModel, a different module method from the one
 * MotionControllerProvider calls.
 */
package com.quavetia.stuckyi.presentation.editor.motion;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class MotionHostFactory implements Factory<MotionViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public MotionHostFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  /**
   * Re-reads the fragment and factory every time; no result is kept.
   */
  @Override
  public MotionViewModel get() {
    return provide(fragmentProvider.get(), factoryProvider.get());
  }

  public static MotionHostFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new MotionHostFactory(fragmentProvider, factoryProvider);
  }

  /**
   * If MotionModule returns null, this throws NullPointerException with the message below instead
   * of returning it.
   */
  public static MotionViewModel provide(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(MotionModule.provideMotionViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
