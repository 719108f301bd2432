/*
 * Supplies the ProjectViewModel, the type HomeActivity stores in projectStore. Each get() resolves
 * the FragmentActivity and ViewModelFactory providers and passes both through provideProjectStore
 * to HomeViewModelModule.provideProjectViewModel.
 */
package com.quavetia.stuckyi.presentation.home;

import androidx.fragment.app.FragmentActivity;

import com.quavetia.stuckyi.presentation.project.ProjectViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;
import javax.inject.Provider;

public final class HomeProjectStoreProvidesFactory implements Factory<ProjectViewModel> {
  @Override
  public ProjectViewModel get() {
    return provideProjectStore(activityProvider.get(), factoryProvider.get());
  }

  private final Provider<FragmentActivity> activityProvider;

  private final Provider<ViewModelFactory> factoryProvider;

  public HomeProjectStoreProvidesFactory(
      Provider<FragmentActivity> activityProvider, Provider<ViewModelFactory> factoryProvider) {
    this.activityProvider = activityProvider;
    this.factoryProvider = factoryProvider;
  }

  public static ProjectViewModel provideProjectStore(
      FragmentActivity activity, ViewModelFactory factory) {
    // A null result from the module becomes a NullPointerException carrying this message instead
    // of a null return.
    return Preconditions.checkNotNull(
        HomeViewModelModule.provideProjectViewModel(activity, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
