package com.quavetia.stuckyi.presentation.home;

import androidx.fragment.app.d;

import com.quavetia.stuckyi.presentation.project.ProjectViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;
import unnamed.et5;

/**
 * Supplies ProjectViewModel from HomeViewModelModule, reading the activity and factory values
 * again on each get().
 */
public final class HomeProjectStoreProvidesFactory implements Factory<ProjectViewModel> {
  @Override
  public ProjectViewModel get() {
    return provideProjectStore(activityProvider.get(), factoryProvider.get());
  }

  private final et5<d> activityProvider;

  private final et5<ViewModelFactory> factoryProvider;

  public HomeProjectStoreProvidesFactory(
      et5<d> activityProvider, et5<ViewModelFactory> factoryProvider) {
    this.activityProvider = activityProvider;
    this.factoryProvider = factoryProvider;
  }

  public static ProjectViewModel provideProjectStore(
      d activity, ViewModelFactory factory) {
    // A null from provideProjectStore is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(
        HomeViewModelModule.provideProjectStore(activity, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
