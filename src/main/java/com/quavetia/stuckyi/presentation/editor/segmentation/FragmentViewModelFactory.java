/*
 * Dagger factory that supplies EditorViewModel2 by taking a Fragment and a ViewModelFactory from
 * its two providers and passing them to SegmentationViewModelModule.provideSharedViewModel. get()
 * reads both providers on every call and forwards to the static provideViewModel, which can also
 * be called directly with objects already in hand.
 */
package com.quavetia.stuckyi.presentation.editor.segmentation;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.internal.Factory;
import javax.inject.Provider;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class FragmentViewModelFactory implements Factory<EditorViewModel2> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public FragmentViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  public static FragmentViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new FragmentViewModelFactory(fragmentProvider, factoryProvider);
  }

  @Override
  public EditorViewModel2 get() {
    return provideViewModel(fragmentProvider.get(), factoryProvider.get());
  }

  public static EditorViewModel2 provideViewModel(Fragment fragment, ViewModelFactory factory) {
    // If the module method returns null, this throws a NullPointerException with the given
    // message, so no null ever reaches the field being injected.
    return Preconditions.checkNotNull(SegmentationViewModelModule.provideSharedViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
