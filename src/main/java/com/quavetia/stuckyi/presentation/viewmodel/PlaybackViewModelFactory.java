/*
 * Builds a SplashPopupViewModel for Dagger. newInstance constructs it from the Application and
 * stores the NoticeSplashManager through PlaybackViewModelMembersInjector. It then calls
 * finishInjection, so loadEditPopups runs before the object is returned. get() does this anew on
 * each call, and create only wraps the constructor.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;
import android.app.Application;

import dagger.internal.Factory;

import unnamed.NoticeSplashManager;

public final class PlaybackViewModelFactory implements Factory<SplashPopupViewModel> {
    private final Provider<Application> application;
    private final Provider<NoticeSplashManager> playbackStore;

    public PlaybackViewModelFactory(Provider<Application> application, Provider<NoticeSplashManager> playbackStore) {
        this.application = application;
        this.playbackStore = playbackStore;
    }

    @Override
    public SplashPopupViewModel get() {
        return newInstance(this.application, this.playbackStore);
    }

    public static PlaybackViewModelFactory create(Provider<Application> application, Provider<NoticeSplashManager> playbackStore) {
        return new PlaybackViewModelFactory(application, playbackStore);
    }

    public static SplashPopupViewModel newInstance(Provider<Application> application, Provider<NoticeSplashManager> playbackStore) {
        SplashPopupViewModel splashPopupViewModel = new SplashPopupViewModel(application.get());
        PlaybackViewModelMembersInjector.setPlaybackStore(splashPopupViewModel, playbackStore.get());
        // Stays after the setter, so that loadEditPopups runs with noticeSplashRepository already
        // assigned.
        PlaybackViewModelMembersInjector.finishInjection(splashPopupViewModel);
        return splashPopupViewModel;
    }
}
