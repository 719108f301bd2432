/*
 * Sets the two storage fields on a ColorPickerRepository that already exists. injectMembers takes
 * one ColorPickerDao and one ColorPickerPrefs from its providers and passes them to static
 * setters, which assign colorDao and then colorPickerPrefs. ColorPickerDependenciesFactory calls
 * these same static setters after it builds a repository, so renaming a field or setter affects
 * both paths.
 */
package com.quavetia.stuckyi.common.view.colorpicker;

import com.quavetia.stuckyi.data.local.ColorPickerDao;
import com.quavetia.stuckyi.data.local.ColorPickerPrefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ColorPickerDependenciesMembersInjector implements MembersInjector<ColorPickerRepository> {
    private final Provider<ColorPickerDao> settingsProvider;

    private final Provider<ColorPickerPrefs> presetStoreProvider;

    public ColorPickerDependenciesMembersInjector(Provider<ColorPickerDao> settingsProvider,
                                                  Provider<ColorPickerPrefs> presetStoreProvider) {
        this.settingsProvider = settingsProvider;
        this.presetStoreProvider = presetStoreProvider;
    }

    @Override
    public void injectMembers(ColorPickerRepository instance) {
        injectSettings(instance, settingsProvider.get());
        injectPresetStore(instance, presetStoreProvider.get());
    }

    public static void injectSettings(ColorPickerRepository instance,
                                      ColorPickerDao settings) {
        // Assigns whatever is passed, null included, with no check.
        instance.colorDao = settings;
    }

    public static void injectPresetStore(ColorPickerRepository instance,
                                         ColorPickerPrefs presetStore) {
        instance.colorPickerPrefs = presetStore;
    }
}
