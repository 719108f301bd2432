/*
 * Supplies a StoreSeeAllViewModel tied to an activity. get() reads the current FragmentActivity
 * and ViewModelFactory from their providers and passes both to ActivityModule.provideViewModel,
 * refusing a null result.
 */
package com.quavetia.stuckyi.presentation.store.seeall;

import javax.inject.Provider;

import androidx.fragment.app.FragmentActivity;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;

public final class SeeAllActivityViewModelFactory implements Factory<StoreSeeAllViewModel> {
  private final Provider<FragmentActivity> activityProvider;
  private final Provider<ViewModelFactory> factoryProvider;

  public SeeAllActivityViewModelFactory(Provider<FragmentActivity> activityProvider, Provider<ViewModelFactory> factoryProvider) {
    this.activityProvider = activityProvider;
    this.factoryProvider = factoryProvider;
  }

  @Override
  public StoreSeeAllViewModel get() {
    // Both providers are read again on every call, so this factory caches nothing of its own.
    return provideViewModel(activityProvider.get(), factoryProvider.get());
  }

  public static SeeAllActivityViewModelFactory create(Provider<FragmentActivity> activityProvider, Provider<ViewModelFactory> factoryProvider) {
    return new SeeAllActivityViewModelFactory(activityProvider, factoryProvider);
  }

  public static StoreSeeAllViewModel provideViewModel(FragmentActivity activity, ViewModelFactory factory) {
    // If the module returns null, checkNotNull throws NullPointerException with this message, so
    // get() never hands back null.
    return Preconditions.checkNotNull(ActivityModule.provideViewModel(activity, factory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
