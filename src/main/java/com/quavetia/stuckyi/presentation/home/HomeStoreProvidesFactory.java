package com.quavetia.stuckyi.presentation.home;

import androidx.fragment.app.d;

import com.quavetia.stuckyi.presentation.store.StoreViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;
import unnamed.et5;

/**
 * Supplies StoreViewModel from HomeViewModelModule, reading activityProvider and factoryProvider
 * again on each get().
 */
public final class HomeStoreProvidesFactory implements Factory<StoreViewModel> {
  @Override
  public StoreViewModel get() {
    return provideStore(activityProvider.get(), factoryProvider.get());
  }

  private final et5<d> activityProvider;

  private final et5<ViewModelFactory> factoryProvider;

  public HomeStoreProvidesFactory(
      et5<d> activityProvider, et5<ViewModelFactory> factoryProvider) {
    this.activityProvider = activityProvider;
    this.factoryProvider = factoryProvider;
  }

  public static StoreViewModel provideStore(
      d activity, ViewModelFactory factory) {
    // A null from provideStore raises NullPointerException with this message instead of being
    // returned.
    return Preconditions.checkNotNull(
        HomeViewModelModule.provideStore(activity, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
