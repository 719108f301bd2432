/*
 * A Dagger factory that builds a ColorPickerRepository through its no-argument constructor and
 * then fills two fields. It uses ColorPickerDependenciesMembersInjector's static setters: colorDao
 * comes from the ColorPickerDao provider and colorPickerPrefs from the ColorPickerPrefs provider.
 * get() delegates to newInstance, so every call builds a new repository and asks each provider
 * once. create only wraps the two providers.
 */
package com.quavetia.stuckyi.common.view.colorpicker;

import com.quavetia.stuckyi.data.local.ColorPickerDao;
import com.quavetia.stuckyi.data.local.ColorPickerPrefs;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ColorPickerDependenciesFactory implements Factory<ColorPickerRepository> {
    private final Provider<ColorPickerDao> settingsProvider;

    private final Provider<ColorPickerPrefs> presetStoreProvider;

    public ColorPickerDependenciesFactory(Provider<ColorPickerDao> settingsProvider,
                                          Provider<ColorPickerPrefs> presetStoreProvider) {
        this.settingsProvider = settingsProvider;
        this.presetStoreProvider = presetStoreProvider;
    }

    public static ColorPickerDependenciesFactory create(
            Provider<ColorPickerDao> settingsProvider,
            Provider<ColorPickerPrefs> presetStoreProvider) {
        return new ColorPickerDependenciesFactory(settingsProvider, presetStoreProvider);
    }

    public static ColorPickerRepository newInstance(
            Provider<ColorPickerDao> settingsProvider,
            Provider<ColorPickerPrefs> presetStoreProvider) {
        // Both fields are set after the constructor returns, so the constructor cannot use
        // colorDao or colorPickerPrefs because they are still unset there.
        ColorPickerRepository instance = new ColorPickerRepository();
        ColorPickerDependenciesMembersInjector.injectSettings(instance, settingsProvider.get());
        ColorPickerDependenciesMembersInjector.injectPresetStore(instance, presetStoreProvider.get());
        return instance;
    }

    @Override
    public ColorPickerRepository get() {
        // Passes the providers themselves, not their values, so newInstance decides when get()
        // runs.
        return newInstance(settingsProvider, presetStoreProvider);
    }
}
