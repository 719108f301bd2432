/*
 * Supplies an EffectAdjustViewModel. On every get() it reads the current Fragment and
 * ViewModelFactory from its two providers and hands them to AdjustModule.provideAdjustPresenter.
 */
package com.quavetia.stuckyi.presentation.effect.adjust;

import javax.inject.Provider;
import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class AdjustModuleProvidesFactory implements Factory<EffectAdjustViewModel> {
  @Override
  public EffectAdjustViewModel get() {
    return provideAdjustPresenter(fragmentProvider.get(), factoryProvider.get());
  }

  private final Provider<Fragment> fragmentProvider;

  private final Provider<ViewModelFactory> factoryProvider;

  public AdjustModuleProvidesFactory(
      Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  public static EffectAdjustViewModel provideAdjustPresenter(
      Fragment fragment, ViewModelFactory factory) {
    // If the module method returns null, checkNotNull throws a NullPointerException carrying this
    // message, so get() never hands a null view model to its caller.
    return Preconditions.checkNotNull(
        AdjustModule.provideAdjustPresenter(fragment, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
