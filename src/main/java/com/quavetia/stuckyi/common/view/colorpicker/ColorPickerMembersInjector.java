package com.quavetia.stuckyi.common.view.colorpicker;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets ColorPickerViewModel.colorRepository from a single provider. ColorPickerInstanceFactory calls
 * the static setter directly rather than using an instance of this class.
 */
public final class ColorPickerMembersInjector implements MembersInjector<ColorPickerViewModel> {
    private final Provider<ColorPickerRepository> dependenciesProvider;

    public ColorPickerMembersInjector(Provider<ColorPickerRepository> dependenciesProvider) {
        this.dependenciesProvider = dependenciesProvider;
    }

    @Override
    public void injectMembers(ColorPickerViewModel instance) {
        injectDependencies(instance, dependenciesProvider.get());
    }

    public static void injectDependencies(ColorPickerViewModel instance,
                                          ColorPickerRepository dependencies) {
        instance.colorRepository = dependencies;
    }
}
