/*
 * Sets the menuPrefs field of a MenuSettingRepository from an EditMenuPrefs provider.
 * SettingsPresenterFactory.newInstance reuses the static injectPrefs.
 */
package com.quavetia.stuckyi.presentation.submenu.setting;

import com.quavetia.stuckyi.data.local.EditMenuPrefs;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SettingsPresenterInjector implements MembersInjector<MenuSettingRepository> {
  private final Provider<EditMenuPrefs> prefsProvider;

  public SettingsPresenterInjector(Provider<EditMenuPrefs> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public void injectMembers(MenuSettingRepository instance) {
    injectPrefs(instance, prefsProvider.get());
  }

  public static void injectPrefs(MenuSettingRepository instance, EditMenuPrefs prefs) {
    // This is a plain field write, so a null prefs value is stored as is.
    instance.menuPrefs = prefs;
  }
}
