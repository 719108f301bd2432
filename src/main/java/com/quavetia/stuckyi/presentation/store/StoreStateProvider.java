package com.quavetia.stuckyi.presentation.store;

import androidx.fragment.app.Fragment;

import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class StoreStateProvider implements Factory<BannerViewModel> {
  /**
   * Delegates to provideContainerViewModel. A null result throws NullPointerException rather than
   * being returned.
   */
  public static BannerViewModel provideBannerViewModel(Fragment fragment, ViewModelFactory factory) {
    return Preconditions.checkNotNull(
        StoreViewModelModule.provideContainerViewModel(fragment, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
