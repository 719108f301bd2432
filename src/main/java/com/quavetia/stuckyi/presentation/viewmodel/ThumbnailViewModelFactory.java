/*
 * Builds a StickerAdminViewModel for Dagger. newInstance constructs it from the Application and
 * assigns adminRepository from the AdminRepository provider via ThumbnailViewModelMembersInjector,
 * and nothing runs after that assignment. Each get() repeats this with the stored providers and
 * returns a new instance.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;
import android.app.Application;

import dagger.internal.Factory;

import unnamed.AdminRepository;

public final class ThumbnailViewModelFactory implements Factory<StickerAdminViewModel> {
    private final Provider<Application> application;
    /**
     * Supplies the AdminRepository that setThumbnailStore writes to adminRepository.
     */
    private final Provider<AdminRepository> thumbnailStore;

    public ThumbnailViewModelFactory(Provider<Application> application, Provider<AdminRepository> thumbnailStore) {
        this.application = application;
        this.thumbnailStore = thumbnailStore;
    }

    @Override
    public StickerAdminViewModel get() {
        return newInstance(this.application, this.thumbnailStore);
    }

    public static ThumbnailViewModelFactory create(Provider<Application> application, Provider<AdminRepository> thumbnailStore) {
        return new ThumbnailViewModelFactory(application, thumbnailStore);
    }

    public static StickerAdminViewModel newInstance(Provider<Application> application, Provider<AdminRepository> thumbnailStore) {
        // Each provider is read once per call, Application first.
        StickerAdminViewModel stickerAdminViewModel = new StickerAdminViewModel(application.get());
        ThumbnailViewModelMembersInjector.setThumbnailStore(stickerAdminViewModel, thumbnailStore.get());
        return stickerAdminViewModel;
    }
}
