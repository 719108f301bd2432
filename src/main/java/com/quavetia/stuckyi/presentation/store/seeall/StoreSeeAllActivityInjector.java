/*
 * Fills the viewModel field of a StoreSeeAllActivity. injectMembers reads the provider once per
 * call and delegates to the static injectViewModel, which can also be called directly with a ready
 * value.
 */
package com.quavetia.stuckyi.presentation.store.seeall;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class StoreSeeAllActivityInjector implements MembersInjector<StoreSeeAllActivity> {
  private final Provider<StoreSeeAllViewModel> viewModelProvider;

  public StoreSeeAllActivityInjector(Provider<StoreSeeAllViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  @Override
  public void injectMembers(StoreSeeAllActivity instance) {
    injectViewModel(instance, viewModelProvider.get());
  }

  public static StoreSeeAllActivityInjector create(Provider<StoreSeeAllViewModel> viewModelProvider) {
    return new StoreSeeAllActivityInjector(viewModelProvider);
  }

  public static void injectViewModel(StoreSeeAllActivity instance, StoreSeeAllViewModel viewModel) {
    // This is a plain field write with no null check, so a null view model is stored unchanged.
    instance.viewModel = viewModel;
  }
}
