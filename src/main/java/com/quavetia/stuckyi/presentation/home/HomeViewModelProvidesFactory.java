package com.quavetia.stuckyi.presentation.home;

import androidx.fragment.app.d;

import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;
import unnamed.et5;

/**
 * Supplies the activity's BannerViewModel from HomeViewModelModule, reading activityProvider and
 * factoryProvider again on each get().
 */
public final class HomeViewModelProvidesFactory implements Factory<BannerViewModel> {
  @Override
  public BannerViewModel get() {
    return provideHomeViewModel(activityProvider.get(), factoryProvider.get());
  }

  private final et5<d> activityProvider;

  private final et5<ViewModelFactory> factoryProvider;

  public HomeViewModelProvidesFactory(
      et5<d> activityProvider, et5<ViewModelFactory> factoryProvider) {
    this.activityProvider = activityProvider;
    this.factoryProvider = factoryProvider;
  }

  public static BannerViewModel provideHomeViewModel(
      d activity, ViewModelFactory factory) {
    // A null from the module method throws NullPointerException carrying this message and is never
    // handed out.
    return Preconditions.checkNotNull(
        HomeViewModelModule.provideHomeViewModel(activity, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
