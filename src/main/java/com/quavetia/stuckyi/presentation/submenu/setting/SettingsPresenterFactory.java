/*
 * Creates a MenuSettingRepository with its no-argument constructor and then sets its menuPrefs
 * field through SettingsPresenterInjector.injectPrefs.
 */
package com.quavetia.stuckyi.presentation.submenu.setting;

import javax.inject.Provider;
import com.quavetia.stuckyi.data.local.EditMenuPrefs;

import dagger.internal.Factory;


public final class SettingsPresenterFactory implements Factory<MenuSettingRepository> {
  private final Provider<EditMenuPrefs> prefsProvider;

  public SettingsPresenterFactory(Provider<EditMenuPrefs> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public MenuSettingRepository get() {
    // Each get() builds a new repository and resolves the prefs provider again.
    return newInstance(prefsProvider);
  }

  public static SettingsPresenterFactory create(Provider<EditMenuPrefs> prefsProvider) {
    return new SettingsPresenterFactory(prefsProvider);
  }

  public static MenuSettingRepository newInstance(Provider<EditMenuPrefs> prefsProvider) {
    MenuSettingRepository instance = new MenuSettingRepository();
    // The instance exists before prefs are set, so its constructor runs with menuPrefs not yet
    // assigned.
    SettingsPresenterInjector.injectPrefs(instance, prefsProvider.get());
    return instance;
  }
}
