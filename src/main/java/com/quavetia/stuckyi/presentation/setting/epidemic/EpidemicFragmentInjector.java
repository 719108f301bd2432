package com.quavetia.stuckyi.presentation.setting.epidemic;

import dagger.MembersInjector;

/**
 * Stores the view model on EpidemicAccountListFragment as given, null included.
 */
public final class EpidemicFragmentInjector implements MembersInjector<EpidemicAccountListFragment> {
  public static void injectViewModel(EpidemicAccountListFragment instance,
      EpidemicAccountSettingViewModel viewModel) {
    instance.viewModel = viewModel;
  }
}
