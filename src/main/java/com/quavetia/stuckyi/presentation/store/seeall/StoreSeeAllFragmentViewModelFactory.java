/*
 * Supplies a StoreSeeAllViewModel tied to a fragment. get() reads the current Fragment and
 * ViewModelFactory and passes them to FragmentModule.provideViewModel, turning a null result into
 * an error.
 */
package com.quavetia.stuckyi.presentation.store.seeall;

import javax.inject.Provider;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class StoreSeeAllFragmentViewModelFactory implements Factory<StoreSeeAllViewModel> {
  private final Provider<Fragment> fragmentProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public StoreSeeAllFragmentViewModelFactory(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    this.fragmentProvider = fragmentProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public StoreSeeAllViewModel get() {
    // Both providers are read on every get(), and nothing is cached here.
    return provideViewModel(fragmentProvider.get(), factoryProvider.get());
  }

  public static StoreSeeAllFragmentViewModelFactory create(Provider<Fragment> fragmentProvider, Provider<ViewModelFactory> factoryProvider) {
    return new StoreSeeAllFragmentViewModelFactory(fragmentProvider, factoryProvider);
  }

  public static StoreSeeAllViewModel provideViewModel(Fragment fragment, ViewModelFactory factory) {
    // A null from FragmentModule raises NullPointerException with this message instead of being
    // returned. This mirrors the activity-scoped factory, which calls ActivityModule instead.
    return Preconditions.checkNotNull(FragmentModule.provideViewModel(fragment, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
