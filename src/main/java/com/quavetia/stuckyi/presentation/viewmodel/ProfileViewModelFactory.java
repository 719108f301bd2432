/*
 * Builds an EditorMenuViewModel for Dagger from the Application only. get() hands the stored
 * provider to newInstance, which reads it once and constructs a new view model on each call, with
 * no setters and no follow-up method.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;
import android.app.Application;

import dagger.internal.Factory;


public final class ProfileViewModelFactory implements Factory<EditorMenuViewModel> {
    private final Provider<Application> application;

    public ProfileViewModelFactory(Provider<Application> application) {
        this.application = application;
    }

    @Override
    public EditorMenuViewModel get() {
        return newInstance(this.application);
    }

    public static ProfileViewModelFactory create(Provider<Application> application) {
        return new ProfileViewModelFactory(application);
    }

    public static EditorMenuViewModel newInstance(Provider<Application> application) {
        return new EditorMenuViewModel(application.get());
    }
}
