/*
 * Supplies a BannerViewModel, not a HomeViewModel, and HomeActivity stores it in viewModel. Each
 * get() reads the FragmentActivity and ViewModelFactory from its providers and passes them through
 * provideHomeViewModel to HomeViewModelModule.provideHomeTabViewModel.
 */
package com.quavetia.stuckyi.presentation.home;

import androidx.fragment.app.FragmentActivity;

import com.quavetia.stuckyi.presentation.viewmodel.BannerViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;
import javax.inject.Provider;

public final class HomeViewModelProvidesFactory implements Factory<BannerViewModel> {
  @Override
  public BannerViewModel get() {
    return provideHomeViewModel(activityProvider.get(), factoryProvider.get());
  }

  private final Provider<FragmentActivity> activityProvider;

  private final Provider<ViewModelFactory> factoryProvider;

  public HomeViewModelProvidesFactory(
      Provider<FragmentActivity> activityProvider, Provider<ViewModelFactory> factoryProvider) {
    this.activityProvider = activityProvider;
    this.factoryProvider = factoryProvider;
  }

  public static BannerViewModel provideHomeViewModel(
      FragmentActivity activity, ViewModelFactory factory) {
    // A null BannerViewModel from the module makes checkNotNull throw a NullPointerException with
    // this message.
    return Preconditions.checkNotNull(
        HomeViewModelModule.provideHomeTabViewModel(activity, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
