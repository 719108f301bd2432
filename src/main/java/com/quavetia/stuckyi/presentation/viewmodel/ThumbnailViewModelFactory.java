package com.quavetia.stuckyi.presentation.viewmodel;

import android.app.Application;

import dagger.internal.Factory;

import unnamed.AdminRepository;
import unnamed.et5;

/**
 * Builds a new StickerAdminViewModel on every get() and then assigns only adminRepository. No step
 * runs after that assignment.
 */
public final class ThumbnailViewModelFactory implements Factory<StickerAdminViewModel> {
    private final et5<Application> application;
    private final et5<AdminRepository> thumbnailStore;

    public ThumbnailViewModelFactory(et5<Application> application, et5<AdminRepository> thumbnailStore) {
        this.application = application;
        this.thumbnailStore = thumbnailStore;
    }

    @Override
    public StickerAdminViewModel get() {
        return newInstance(this.application, this.thumbnailStore);
    }

    public static ThumbnailViewModelFactory create(et5<Application> application, et5<AdminRepository> thumbnailStore) {
        return new ThumbnailViewModelFactory(application, thumbnailStore);
    }

    public static StickerAdminViewModel newInstance(et5<Application> application, et5<AdminRepository> thumbnailStore) {
        StickerAdminViewModel stickerAdminViewModel = new StickerAdminViewModel(application.get());
        ThumbnailViewModelMembersInjector.setThumbnailStore(stickerAdminViewModel, thumbnailStore.get());
        return stickerAdminViewModel;
    }
}
