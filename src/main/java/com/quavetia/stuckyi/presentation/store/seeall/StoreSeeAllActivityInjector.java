package com.quavetia.stuckyi.presentation.store.seeall;

import dagger.MembersInjector;

public final class StoreSeeAllActivityInjector implements MembersInjector<StoreSeeAllActivity> {
  public static void injectViewModel(StoreSeeAllActivity instance, StoreSeeAllViewModel viewModel) {
    // Writes the field directly, so viewModel must stay visible within this package.
    instance.viewModel = viewModel;
  }
}
