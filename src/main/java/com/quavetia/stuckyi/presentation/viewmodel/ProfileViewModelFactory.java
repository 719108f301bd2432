package com.quavetia.stuckyi.presentation.viewmodel;

import android.app.Application;

import dagger.internal.Factory;

import unnamed.et5;

/**
 * Builds a new EditorMenuViewModel on every get(). It needs only the Application, so there is no
 * member wiring step.
 */
public final class ProfileViewModelFactory implements Factory<EditorMenuViewModel> {
    private final et5<Application> application;

    public ProfileViewModelFactory(et5<Application> application) {
        this.application = application;
    }

    @Override
    public EditorMenuViewModel get() {
        return newInstance(this.application);
    }

    public static ProfileViewModelFactory create(et5<Application> application) {
        return new ProfileViewModelFactory(application);
    }

    public static EditorMenuViewModel newInstance(et5<Application> application) {
        return new EditorMenuViewModel(application.get());
    }
}
