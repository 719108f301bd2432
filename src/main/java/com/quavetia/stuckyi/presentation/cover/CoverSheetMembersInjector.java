/*
 * Dagger members injector for CoverTemplateFragment that fills five fields from five providers.
 * injectMembers calls each provider's get() once, in constructor order, and hands the result to a
 * static setter that writes one field directly, so those fields must be reachable from this
 * package. The same static setters let a component inject a single field without building this
 * injector.
 */
package com.quavetia.stuckyi.presentation.cover;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CoverSheetMembersInjector implements MembersInjector<CoverTemplateFragment> {
  private final Provider<CoverTemplateViewModel> coverPresenterProvider;

  private final Provider<CoverEditViewModel> fragmentSettingProvider;

  private final Provider<EditorViewModel2> viewModelProvider;

  private final Provider<RequestManager> requestManagerProvider;

  /**
   * Its AppPreferences ends up in the fragment field stuckyiPreference, through injectCoverCommon.
   */
  private final Provider<AppPreferences> coverCommonProvider;

  public CoverSheetMembersInjector(Provider<CoverTemplateViewModel> coverPresenterProvider,
      Provider<CoverEditViewModel> fragmentSettingProvider,
      Provider<EditorViewModel2> viewModelProvider, Provider<RequestManager> requestManagerProvider,
      Provider<AppPreferences> coverCommonProvider) {
    this.coverPresenterProvider = coverPresenterProvider;
    this.fragmentSettingProvider = fragmentSettingProvider;
    this.viewModelProvider = viewModelProvider;
    this.requestManagerProvider = requestManagerProvider;
    this.coverCommonProvider = coverCommonProvider;
  }

  @Override
  public void injectMembers(CoverTemplateFragment instance) {
    // Providers are read in the order below; if one throws, the fields after it stay unassigned.
    injectCoverPresenter(instance, coverPresenterProvider.get());
    injectFragmentSetting(instance, fragmentSettingProvider.get());
    injectViewModel(instance, viewModelProvider.get());
    injectRequestManager(instance, requestManagerProvider.get());
    injectCoverCommon(instance, coverCommonProvider.get());
  }

  public static void injectCoverPresenter(CoverTemplateFragment instance,
      CoverTemplateViewModel coverPresenter) {
    instance.coverPresenter = coverPresenter;
  }

  public static void injectFragmentSetting(CoverTemplateFragment instance,
      CoverEditViewModel fragmentSetting) {
    instance.fragmentSetting = fragmentSetting;
  }

  public static void injectViewModel(CoverTemplateFragment instance, EditorViewModel2 viewModel) {
    instance.viewModel = viewModel;
  }

  public static void injectRequestManager(CoverTemplateFragment instance,
      RequestManager requestManager) {
    instance.requestManager = requestManager;
  }

  /**
   * Writes the AppPreferences into stuckyiPreference and touches no other field, with no null
   * check on the argument.
   */
  public static void injectCoverCommon(CoverTemplateFragment instance,
      AppPreferences stuckyiPreference) {
    instance.stuckyiPreference = stuckyiPreference;
  }
}
