package com.quavetia.stuckyi.presentation.setting;

import com.quavetia.stuckyi.common.component.AppPreferences;
import com.quavetia.stuckyi.presentation.localpush.LocalPushScheduler;

import dagger.MembersInjector;

/**
 * Static setters for SettingActivity fields. Each stores its argument as given, so a null passed
 * in is stored as null.
 */
public final class SettingActivityInjector implements MembersInjector<SettingActivity> {
  public static void injectLocalPush(SettingActivity instance, LocalPushScheduler registerLocalPush) {
    instance.registerLocalPush = registerLocalPush;
  }

  public static void injectPresenter(SettingActivity instance, SettingViewModel presenter) {
    instance.settingViewModel = presenter;
  }

  public static void injectCommon(SettingActivity instance, AppPreferences common) {
    instance.commonComponent = common;
  }
}
