package com.quavetia.stuckyi.presentation.viewmodel;

import android.app.Application;

import dagger.internal.Factory;

import unnamed.et5;

/**
 * Builds a new PipTrimViewModel on every get(). It needs only the Application, so there is no
 * member wiring step.
 */
public final class HomeViewModelFactory implements Factory<PipTrimViewModel> {
    private final et5<Application> application;

    public HomeViewModelFactory(et5<Application> application) {
        this.application = application;
    }

    @Override
    public PipTrimViewModel get() {
        return newInstance(this.application);
    }

    public static HomeViewModelFactory create(et5<Application> application) {
        return new HomeViewModelFactory(application);
    }

    public static PipTrimViewModel newInstance(et5<Application> application) {
        return new PipTrimViewModel(application.get());
    }
}
