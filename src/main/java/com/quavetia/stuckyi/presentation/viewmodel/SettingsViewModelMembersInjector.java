/*
 * Three static setters, called by SettingsViewModelFactory.newInstance, that write
 * BannerViewModel's fields directly. injectMembers has an empty body, and this class has no
 * finishInjection step.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import com.quavetia.stuckyi.data.local.CommonPrefs;
import com.quavetia.stuckyi.data.local.DebugSettings;

import dagger.MembersInjector;

import unnamed.BannerRepository;

public final class SettingsViewModelMembersInjector implements MembersInjector<BannerViewModel> {
    @Override
    public void injectMembers(BannerViewModel bannerViewModel) {
    }

    public static void setSettingsStore(BannerViewModel bannerViewModel, BannerRepository bannerRepository) {
        bannerViewModel.bannerRepository = bannerRepository;
    }

    public static void setCacheStore(BannerViewModel bannerViewModel, CommonPrefs commonPrefs) {
        bannerViewModel.bannerLocalSource = commonPrefs;
    }

    /**
     * A DebugSettings is stored in the field named database.
     */
    public static void setLocalRepository(BannerViewModel bannerViewModel, DebugSettings debugSettings) {
        bannerViewModel.database = debugSettings;
    }
}
