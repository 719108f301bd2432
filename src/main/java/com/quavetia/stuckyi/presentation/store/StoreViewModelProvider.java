package com.quavetia.stuckyi.presentation.store;

import androidx.fragment.app.Fragment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class StoreViewModelProvider implements Factory<StoreViewModel> {
  /**
   * Never returns null. A null from provideStoreViewModel throws NullPointerException with the
   * message below.
   */
  public static StoreViewModel provideStoreViewModel(Fragment fragment, ViewModelFactory factory) {
    return Preconditions.checkNotNull(
        StoreViewModelModule.provideStoreViewModel(fragment, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
