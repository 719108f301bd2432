/*
 * Fills three fields of a SettingActivity: registerLocalPush, settingViewModel and appPreferences.
 * Each comes from a provider passed to the constructor or to create. injectMembers takes one value
 * from each provider, in that order, and passes it to the matching static setter. The setters can
 * also be called on their own with values already in hand.
 */
package com.quavetia.stuckyi.presentation.setting;

import javax.inject.Provider;

import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.presentation.localpush.LocalPushScheduler;

import dagger.MembersInjector;

public final class SettingActivityInjector implements MembersInjector<SettingActivity> {
  private final Provider<LocalPushScheduler> registerLocalPushProvider;
  private final Provider<SettingViewModel> presenterProvider;
  private final Provider<AppPreferences> commonProvider;

  public SettingActivityInjector(Provider<LocalPushScheduler> registerLocalPushProvider, Provider<SettingViewModel> presenterProvider, Provider<AppPreferences> commonProvider) {
    this.registerLocalPushProvider = registerLocalPushProvider;
    this.presenterProvider = presenterProvider;
    this.commonProvider = commonProvider;
  }

  @Override
  public void injectMembers(SettingActivity instance) {
    // Each get runs at injection time, not at construction. If a later provider throws, the fields
    // already assigned stay set and the rest keep their earlier values.
    injectLocalPush(instance, registerLocalPushProvider.get());
    injectPresenter(instance, presenterProvider.get());
    injectCommon(instance, commonProvider.get());
  }

  public static SettingActivityInjector create(Provider<LocalPushScheduler> registerLocalPushProvider, Provider<SettingViewModel> presenterProvider, Provider<AppPreferences> commonProvider) {
    return new SettingActivityInjector(registerLocalPushProvider, presenterProvider, commonProvider);
  }

  /**
   * Each setter writes one field and checks nothing, so a null argument is stored as null.
   */
  public static void injectLocalPush(SettingActivity instance, LocalPushScheduler registerLocalPush) {
    instance.registerLocalPush = registerLocalPush;
  }

  public static void injectPresenter(SettingActivity instance, SettingViewModel presenter) {
    instance.settingViewModel = presenter;
  }

  public static void injectCommon(SettingActivity instance, AppPreferences common) {
    instance.appPreferences = common;
  }
}
