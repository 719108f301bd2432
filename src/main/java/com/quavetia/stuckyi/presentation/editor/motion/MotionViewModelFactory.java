/*
 * Supplies a StickerTrimViewModel made by MotionModule.provideTrackerViewModel from a Fragment and
 * a ViewModelFactory, each read from its provider.
 */
package com.quavetia.stuckyi.presentation.editor.motion;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.StickerTrimViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class MotionViewModelFactory implements Factory<StickerTrimViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public MotionViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  /**
   * Reads both providers every time get runs; no result is cached in this class.
   */
  @Override
  public StickerTrimViewModel get() {
    return provide(fragmentProvider.get(), factoryProvider.get());
  }

  public static MotionViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new MotionViewModelFactory(fragmentProvider, factoryProvider);
  }

  /**
   * Static entry usable without an instance; a null from the module becomes NullPointerException
   * with the message below.
   */
  public static StickerTrimViewModel provide(Fragment fragment,
      ViewModelFactory factory) {
    return Preconditions.checkNotNull(MotionModule.provideTrackerViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
