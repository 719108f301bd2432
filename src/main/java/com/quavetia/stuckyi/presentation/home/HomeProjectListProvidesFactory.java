/*
 * Supplies the SampleProjectViewModel, the type HomeActivity stores in projectList. Each get()
 * reads the current FragmentActivity and ViewModelFactory from the two providers and passes them
 * through provideProjectList to HomeViewModelModule.provideProjectListViewModel.
 */
package com.quavetia.stuckyi.presentation.home;

import androidx.fragment.app.FragmentActivity;

import com.quavetia.stuckyi.presentation.project.SampleProjectViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;
import javax.inject.Provider;

public final class HomeProjectListProvidesFactory implements Factory<SampleProjectViewModel> {
  @Override
  public SampleProjectViewModel get() {
    return provideProjectList(activityProvider.get(), factoryProvider.get());
  }

  private final Provider<FragmentActivity> activityProvider;

  private final Provider<ViewModelFactory> factoryProvider;

  public HomeProjectListProvidesFactory(
      Provider<FragmentActivity> activityProvider, Provider<ViewModelFactory> factoryProvider) {
    this.activityProvider = activityProvider;
    this.factoryProvider = factoryProvider;
  }

  public static SampleProjectViewModel provideProjectList(
      FragmentActivity activity, ViewModelFactory factory) {
    // If the module returns null, checkNotNull throws a NullPointerException with this message, so
    // get() never yields null.
    return Preconditions.checkNotNull(
        HomeViewModelModule.provideProjectListViewModel(activity, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
