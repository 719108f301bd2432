package com.quavetia.stuckyi.presentation.setting.epidemic;

import com.bumptech.glide.RequestManager;
import com.quavetia.stuckyi.data.local.EpidemicAccountPreferences;
import com.quavetia.stuckyi.presentation.viewmodel.EditorViewModel2;

import dagger.MembersInjector;

/**
 * Static setters for EpidemicAccountSettingFragment. accountSettingViewModel takes an
 * EpidemicViewModel, not an EpidemicAccountSettingViewModel, and mediaViewModel takes an
 * EditorViewModel2. Values are stored as given.
 */
public final class EpidemicFragmentMembersInjector implements MembersInjector<EpidemicAccountSettingFragment> {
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
