/*
 * Assigns an EpidemicAccountSettingViewModel to the viewModel field of an
 * EpidemicAccountListFragment. injectMembers takes one value from the provider per call.
 * injectViewModel can also be called directly with an instance; it stores the value with no null
 * check and overwrites any earlier one.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class EpidemicFragmentInjector implements MembersInjector<EpidemicAccountListFragment> {
  private final Provider<EpidemicAccountSettingViewModel> viewModelProvider;

  public EpidemicFragmentInjector(Provider<EpidemicAccountSettingViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  @Override
  public void injectMembers(EpidemicAccountListFragment instance) {
    injectViewModel(instance, viewModelProvider.get());
  }

  public static EpidemicFragmentInjector create(Provider<EpidemicAccountSettingViewModel> viewModelProvider) {
    return new EpidemicFragmentInjector(viewModelProvider);
  }

  public static void injectViewModel(EpidemicAccountListFragment instance,
      EpidemicAccountSettingViewModel viewModel) {
    instance.viewModel = viewModel;
  }
}
