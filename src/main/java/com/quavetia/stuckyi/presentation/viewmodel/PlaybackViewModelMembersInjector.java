/*
 * Static setter and post-injection hook for SplashPopupViewModel: setPlaybackStore fills
 * noticeSplashRepository, and finishInjection calls loadEditPopups. The instance injectMembers has
 * an empty body and does neither.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import dagger.MembersInjector;

import unnamed.NoticeSplashManager;

public final class PlaybackViewModelMembersInjector implements MembersInjector<SplashPopupViewModel> {
    @Override
    public void injectMembers(SplashPopupViewModel splashPopupViewModel) {
    }

    public static void setPlaybackStore(SplashPopupViewModel splashPopupViewModel, NoticeSplashManager noticeSplashManager) {
        splashPopupViewModel.noticeSplashRepository = noticeSplashManager;
    }

    public static void finishInjection(SplashPopupViewModel splashPopupViewModel) {
        splashPopupViewModel.loadEditPopups();
    }
}
