/*
 * Fills four fields of an EpidemicAccountSettingFragment: account preferences, an
 * EpidemicViewModel, an EditorViewModel2 and a Glide RequestManager. Each injectMembers call takes
 * one value from each provider in that order and hands it to a static setter that assigns one
 * field. The setters store whatever they receive, null included.
 */
package com.quavetia.stuckyi.presentation.setting.epidemic;

import javax.inject.Provider;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.data.local.EpidemicAccountPreferences;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

/**
 * Injects EpidemicAccountSettingFragment, a different type from the EpidemicAccountListFragment
 * served by EpidemicFragmentInjector.
 */
public final class EpidemicFragmentMembersInjector implements MembersInjector<EpidemicAccountSettingFragment> {
  private final Provider<EpidemicAccountPreferences> accountPrefsProvider;
  /**
   * Supplies an EpidemicViewModel, not an EpidemicAccountSettingViewModel; the fragment field it
   * fills carries the same name as this provider minus the suffix.
   */
  private final Provider<EpidemicViewModel> accountSettingViewModelProvider;
  private final Provider<EditorViewModel2> mediaViewModelProvider;
  /**
   * Glide ties a RequestManager's loads to the lifecycle it was obtained for, so the fragment gets
   * whichever lifecycle the provider used.
   */
  private final Provider<RequestManager> glideManagerProvider;

  public EpidemicFragmentMembersInjector(Provider<EpidemicAccountPreferences> accountPrefsProvider, Provider<EpidemicViewModel> accountSettingViewModelProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<RequestManager> glideManagerProvider) {
    this.accountPrefsProvider = accountPrefsProvider;
    this.accountSettingViewModelProvider = accountSettingViewModelProvider;
    this.mediaViewModelProvider = mediaViewModelProvider;
    this.glideManagerProvider = glideManagerProvider;
  }

  @Override
  public void injectMembers(EpidemicAccountSettingFragment instance) {
    // If a get throws part way, the fields set before it remain assigned. A second call fetches
    // all four values again and overwrites them.
    injectAccountPrefs(instance, accountPrefsProvider.get());
    injectAccountSettingViewModel(instance, accountSettingViewModelProvider.get());
    injectMediaViewModel(instance, mediaViewModelProvider.get());
    injectGlideManager(instance, glideManagerProvider.get());
  }

  public static EpidemicFragmentMembersInjector create(Provider<EpidemicAccountPreferences> accountPrefsProvider, Provider<EpidemicViewModel> accountSettingViewModelProvider, Provider<EditorViewModel2> mediaViewModelProvider, Provider<RequestManager> glideManagerProvider) {
    return new EpidemicFragmentMembersInjector(accountPrefsProvider, accountSettingViewModelProvider, mediaViewModelProvider, glideManagerProvider);
  }

  public static void injectAccountPrefs(EpidemicAccountSettingFragment instance,
      EpidemicAccountPreferences accountPrefs) {
    instance.accountPrefs = accountPrefs;
  }

  public static void injectAccountSettingViewModel(EpidemicAccountSettingFragment instance,
      EpidemicViewModel accountSettingViewModel) {
    instance.accountSettingViewModel = accountSettingViewModel;
  }

  public static void injectMediaViewModel(EpidemicAccountSettingFragment instance,
      EditorViewModel2 mediaViewModel) {
    instance.mediaViewModel = mediaViewModel;
  }

  public static void injectGlideManager(EpidemicAccountSettingFragment instance,
      RequestManager glideManager) {
    instance.glideManager = glideManager;
  }
}
