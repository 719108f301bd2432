package com.quavetia.stuckyi.presentation.submenu.setting;

import com.quavetia.stuckyi.data.local.EditMenuPrefs;

import dagger.MembersInjector;

public final class SettingsPresenterInjector implements MembersInjector<MenuSettingRepository> {
  public static void injectPrefs(MenuSettingRepository instance, EditMenuPrefs prefs) {
    // Writes menuPrefs directly, so the field must stay visible within this package.
    instance.menuPrefs = prefs;
  }
}
