/*
 * Builds a ColorPickerViewModel for Dagger. newInstance constructs it with the Application from
 * the first provider. It then sets colorRepository through ColorPickerMembersInjector's static
 * setter, using the repository from the second provider. get() runs this whole path on every call,
 * so each call yields a new view model. create only stores the two providers.
 */
package com.quavetia.stuckyi.common.view.colorpicker;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * depends {@link ColorPickerRepository}
 */
public final class ColorPickerInstanceFactory implements Factory<ColorPickerViewModel> {
    private final Provider<Application> applicationProvider;

    private final Provider<ColorPickerRepository> dependenciesProvider;

    public ColorPickerInstanceFactory(Provider<Application> applicationProvider,
                                  Provider<ColorPickerRepository> dependenciesProvider) {
        this.applicationProvider = applicationProvider;
        this.dependenciesProvider = dependenciesProvider;
    }

    public static ColorPickerInstanceFactory create(
            Provider<Application> applicationProvider,
            Provider<ColorPickerRepository> dependenciesProvider) {
        return new ColorPickerInstanceFactory(applicationProvider, dependenciesProvider);
    }

    public static ColorPickerViewModel newInstance(Provider<Application> applicationProvider,
                                                   Provider<ColorPickerRepository> dependenciesProvider) {
        ColorPickerViewModel instance = new ColorPickerViewModel(applicationProvider.get());
        // The repository is assigned after the constructor has run, so any code in the constructor
        // sees colorRepository unset.
        ColorPickerMembersInjector.injectDependencies(instance, dependenciesProvider.get());
        return instance;
    }

    @Override
    public ColorPickerViewModel get() {
        return newInstance(applicationProvider, dependenciesProvider);
    }
}
