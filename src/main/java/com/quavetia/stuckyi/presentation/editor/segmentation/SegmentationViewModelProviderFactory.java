/*
 * Supplies the SegmentationViewModel that SegmentationViewModelModule.provideSegmentationViewModel
 * returns for a Fragment and a ViewModelFactory, instead of constructing one as
 * SegmentationViewModelFactory does. get() reads both providers each time and forwards them to the
 * static method.
 */
package com.quavetia.stuckyi.presentation.editor.segmentation;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class SegmentationViewModelProviderFactory implements Factory<SegmentationViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public SegmentationViewModelProviderFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public SegmentationViewModel get() {
    return provideSegmentationViewModel(fragmentProvider.get(), factoryProvider.get());
  }

  public static SegmentationViewModelProviderFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new SegmentationViewModelProviderFactory(fragmentProvider, factoryProvider);
  }

  public static SegmentationViewModel provideSegmentationViewModel(Fragment fragment,
      ViewModelFactory factory) {
    // Preconditions.checkNotNull turns a null result into a NullPointerException with this
    // message, so callers never receive null.
    return Preconditions.checkNotNull(SegmentationViewModelModule.provideSegmentationViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
