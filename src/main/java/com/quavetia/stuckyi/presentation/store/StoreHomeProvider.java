package com.quavetia.stuckyi.presentation.store;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.home.HomeViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class StoreHomeProvider implements Factory<HomeViewModel> {
  /**
   * Delegates to provideHomeViewModel. A null result throws NullPointerException, so callers never
   * receive null.
   */
  public static HomeViewModel provideHomeViewModel(Fragment fragment, ViewModelFactory factory) {
    return Preconditions.checkNotNull(
        StoreViewModelModule.provideHomeViewModel(fragment, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
