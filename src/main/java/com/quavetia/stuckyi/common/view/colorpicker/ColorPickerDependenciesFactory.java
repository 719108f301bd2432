package com.quavetia.stuckyi.common.view.colorpicker;

import com.quavetia.stuckyi.data.local.ColorPickerDao;
import com.quavetia.stuckyi.data.local.MosaicPrefs2;

import dagger.internal.Factory;

import unnamed.et5;

/**
 * Builds a new ColorPickerRepository on every get(). Nothing is cached here, so each call pulls
 * fresh values from both providers.
 */
public final class ColorPickerDependenciesFactory implements Factory<ColorPickerRepository> {
    private final et5<ColorPickerDao> settingsProvider;

    private final et5<MosaicPrefs2> presetStoreProvider;

    public ColorPickerDependenciesFactory(et5<ColorPickerDao> settingsProvider,
                                          et5<MosaicPrefs2> presetStoreProvider) {
        this.settingsProvider = settingsProvider;
        this.presetStoreProvider = presetStoreProvider;
    }

    public static ColorPickerDependenciesFactory create(
            et5<ColorPickerDao> settingsProvider,
            et5<MosaicPrefs2> presetStoreProvider) {
        return new ColorPickerDependenciesFactory(settingsProvider, presetStoreProvider);
    }

    public static ColorPickerRepository newInstance(
            et5<ColorPickerDao> settingsProvider,
            et5<MosaicPrefs2> presetStoreProvider) {
        // The fields are injected after the no-argument constructor runs. The constructor
        // therefore cannot rely on colorDao or colorPickerPrefs being set yet.
        ColorPickerRepository instance = new ColorPickerRepository();
        ColorPickerDependenciesMembersInjector.injectSettings(instance, settingsProvider.get());
        ColorPickerDependenciesMembersInjector.injectPresetStore(instance, presetStoreProvider.get());
        return instance;
    }

    @Override
    public ColorPickerRepository get() {
        return newInstance(settingsProvider, presetStoreProvider);
    }
}
