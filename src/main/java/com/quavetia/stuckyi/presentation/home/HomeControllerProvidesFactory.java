/*
 * get() resolves both providers and passes the FragmentActivity and ViewModelFactory to the static
 * provideHomeController, which delegates to HomeViewModelModule and rejects a null result. A
 * caller that already holds both values can call the static method directly.
 */
package com.quavetia.stuckyi.presentation.home;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;
import javax.inject.Provider;

/**
 * Supplies HomeViewModel through HomeViewModelModule.provideHomeViewModel, using fresh provider
 * values on each get().
 */
public final class HomeControllerProvidesFactory implements Factory<HomeViewModel> {
  @Override
  public HomeViewModel get() {
    return provideHomeController(activityProvider.get(), factoryProvider.get());
  }

  private final Provider<FragmentActivity> activityProvider;

  private final Provider<ViewModelFactory> factoryProvider;

  public HomeControllerProvidesFactory(
      Provider<FragmentActivity> activityProvider, Provider<ViewModelFactory> factoryProvider) {
    this.activityProvider = activityProvider;
    this.factoryProvider = factoryProvider;
  }

  public static HomeViewModel provideHomeController(
      FragmentActivity activity, ViewModelFactory factory) {
    // Throws a NullPointerException with this message rather than return a null HomeViewModel from
    // get().
    return Preconditions.checkNotNull(
        HomeViewModelModule.provideHomeViewModel(activity, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
