/*
 * Holds the single static setter, setThumbnailStore, which ThumbnailViewModelFactory uses to fill
 * StickerAdminViewModel's adminRepository; injectMembers has an empty body.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import dagger.MembersInjector;

import unnamed.AdminRepository;

public final class ThumbnailViewModelMembersInjector implements MembersInjector<StickerAdminViewModel> {
    @Override
    public void injectMembers(StickerAdminViewModel stickerAdminViewModel) {
    }

    public static void setThumbnailStore(StickerAdminViewModel stickerAdminViewModel, AdminRepository adminRepository) {
        stickerAdminViewModel.adminRepository = adminRepository;
    }
}
