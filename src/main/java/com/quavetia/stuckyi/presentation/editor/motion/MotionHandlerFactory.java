/*
 * Supplies a StickerViewModel2 made by MotionModule.provideStickerViewModel from a Fragment and a
 * ViewModelFactory, both read from the providers held by this factory.
 */
package com.quavetia.stuckyi.presentation.editor.motion;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.StickerViewModel2;
import unnamed.ViewModelFactory;

public final class MotionHandlerFactory implements Factory<StickerViewModel2> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public MotionHandlerFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  /**
   * Both providers are consulted on each call, so this factory keeps no view model of its own.
   */
  @Override
  public StickerViewModel2 get() {
    return provide(fragmentProvider.get(), factoryProvider.get());
  }

  public static MotionHandlerFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new MotionHandlerFactory(fragmentProvider, factoryProvider);
  }

  /**
   * Returns the module's result unchanged; a null result throws NullPointerException with the
   * message below.
   */
  public static StickerViewModel2 provide(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(MotionModule.provideStickerViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
