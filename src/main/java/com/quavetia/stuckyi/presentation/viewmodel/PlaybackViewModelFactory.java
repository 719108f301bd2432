package com.quavetia.stuckyi.presentation.viewmodel;

import android.app.Application;

import dagger.internal.Factory;

import unnamed.NoticeSplashManager;
import unnamed.et5;

/**
 * Builds a new SplashPopupViewModel on every get(), with one field set after construction.
 */
public final class PlaybackViewModelFactory implements Factory<SplashPopupViewModel> {
    private final et5<Application> application;
    private final et5<NoticeSplashManager> playbackStore;

    public PlaybackViewModelFactory(et5<Application> application, et5<NoticeSplashManager> playbackStore) {
        this.application = application;
        this.playbackStore = playbackStore;
    }

    @Override
    public SplashPopupViewModel get() {
        return newInstance(this.application, this.playbackStore);
    }

    public static PlaybackViewModelFactory create(et5<Application> application, et5<NoticeSplashManager> playbackStore) {
        return new PlaybackViewModelFactory(application, playbackStore);
    }

    public static SplashPopupViewModel newInstance(et5<Application> application, et5<NoticeSplashManager> playbackStore) {
        SplashPopupViewModel splashPopupViewModel = new SplashPopupViewModel(application.get());
        PlaybackViewModelMembersInjector.setPlaybackStore(splashPopupViewModel, playbackStore.get());
        // Runs loadEditPopups, so it must stay after noticeSplashRepository is set.
        PlaybackViewModelMembersInjector.finishInjection(splashPopupViewModel);
        return splashPopupViewModel;
    }
}
