/*
 * Builds a PipTrimViewModel for Dagger from the Application alone. get() passes the stored
 * provider to newInstance, which reads it once and constructs a new view model on each call, with
 * no fields set afterwards.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;
import android.app.Application;

import dagger.internal.Factory;


public final class HomeViewModelFactory implements Factory<PipTrimViewModel> {
    private final Provider<Application> application;

    public HomeViewModelFactory(Provider<Application> application) {
        this.application = application;
    }

    @Override
    public PipTrimViewModel get() {
        return newInstance(this.application);
    }

    public static HomeViewModelFactory create(Provider<Application> application) {
        return new HomeViewModelFactory(application);
    }

    public static PipTrimViewModel newInstance(Provider<Application> application) {
        return new PipTrimViewModel(application.get());
    }
}
