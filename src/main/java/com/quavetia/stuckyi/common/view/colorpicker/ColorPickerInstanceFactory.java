package com.quavetia.stuckyi.common.view.colorpicker;

import android.app.Application;

import dagger.internal.Factory;

import unnamed.et5;

/**
 * depends {@link ColorPickerRepository}
 */
public final class ColorPickerInstanceFactory implements Factory<ColorPickerViewModel> {
    private final et5<Application> applicationProvider;

    private final et5<ColorPickerRepository> dependenciesProvider;

    public ColorPickerInstanceFactory(et5<Application> applicationProvider,
                                  et5<ColorPickerRepository> dependenciesProvider) {
        this.applicationProvider = applicationProvider;
        this.dependenciesProvider = dependenciesProvider;
    }

    public static ColorPickerInstanceFactory create(
            et5<Application> applicationProvider,
            et5<ColorPickerRepository> dependenciesProvider) {
        return new ColorPickerInstanceFactory(applicationProvider, dependenciesProvider);
    }

    /**
     * The Application is passed to the constructor, and the repository is set only afterwards. The
     * constructor must not touch dependencies. Each call creates a new view model.
     */
    public static ColorPickerViewModel newInstance(et5<Application> applicationProvider,
                                                   et5<ColorPickerRepository> dependenciesProvider) {
        ColorPickerViewModel instance = new ColorPickerViewModel(applicationProvider.get());
        ColorPickerMembersInjector.injectDependencies(instance, dependenciesProvider.get());
        return instance;
    }

    /**
     * No scoping happens here. Repeated get() calls return distinct view models, each holding
     * whatever repository the provider returns at that moment.
     */
    @Override
    public ColorPickerViewModel get() {
        return newInstance(applicationProvider, dependenciesProvider);
    }
}
