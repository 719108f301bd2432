/*
 * Supplies the StoreViewModel, the type HomeActivity stores in its store field. On each get() it
 * resolves the activity and factory providers and passes them through provideStore to
 * HomeViewModelModule.provideStoreViewModel.
 */
package com.quavetia.stuckyi.presentation.home;

import androidx.fragment.app.FragmentActivity;

import com.quavetia.stuckyi.presentation.store.StoreViewModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import unnamed.ViewModelFactory;
import javax.inject.Provider;

public final class HomeStoreProvidesFactory implements Factory<StoreViewModel> {
  @Override
  public StoreViewModel get() {
    return provideStore(activityProvider.get(), factoryProvider.get());
  }

  private final Provider<FragmentActivity> activityProvider;

  private final Provider<ViewModelFactory> factoryProvider;

  public HomeStoreProvidesFactory(
      Provider<FragmentActivity> activityProvider, Provider<ViewModelFactory> factoryProvider) {
    this.activityProvider = activityProvider;
    this.factoryProvider = factoryProvider;
  }

  public static StoreViewModel provideStore(
      FragmentActivity activity, ViewModelFactory factory) {
    // Rejects a null from the module by throwing a NullPointerException with this message.
    return Preconditions.checkNotNull(
        HomeViewModelModule.provideStoreViewModel(activity, factory),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
