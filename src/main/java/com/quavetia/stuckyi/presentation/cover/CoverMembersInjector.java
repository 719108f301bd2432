/*
 * Dagger members injector for CoverDialogFragment: injectMembers takes one instance from each of
 * its three providers and writes it straight into the fragment's viewModel, requestManager and
 * fragmentSetting fields. Each static method does a single assignment, so a component can also
 * call them one at a time.
 */
package com.quavetia.stuckyi.presentation.cover;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CoverMembersInjector implements MembersInjector<CoverDialogFragment> {
  private final Provider<EditorViewModel2> viewModelProvider;

  private final Provider<RequestManager> requestManagerProvider;

  private final Provider<CoverEditViewModel> fragmentSettingProvider;

  public CoverMembersInjector(Provider<EditorViewModel2> viewModelProvider,
      Provider<RequestManager> requestManagerProvider,
      Provider<CoverEditViewModel> fragmentSettingProvider) {
    this.viewModelProvider = viewModelProvider;
    this.requestManagerProvider = requestManagerProvider;
    this.fragmentSettingProvider = fragmentSettingProvider;
  }

  @Override
  public void injectMembers(CoverDialogFragment instance) {
    // The three get() calls run at injection time, in this order; whether each returns a fresh or
    // a shared object depends on how the component binds that type.
    injectViewModel(instance, viewModelProvider.get());
    injectRequestManager(instance, requestManagerProvider.get());
    injectFragmentSetting(instance, fragmentSettingProvider.get());
  }

  public static void injectFragmentSetting(CoverDialogFragment instance,
      CoverEditViewModel fragmentSetting) {
    instance.fragmentSetting = fragmentSetting;
  }

  public static void injectViewModel(CoverDialogFragment instance, EditorViewModel2 viewModel) {
    instance.viewModel = viewModel;
  }

  public static void injectRequestManager(CoverDialogFragment instance,
      RequestManager requestManager) {
    instance.requestManager = requestManager;
  }
}
