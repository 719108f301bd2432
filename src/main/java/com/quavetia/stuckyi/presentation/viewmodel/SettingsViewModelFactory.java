/*
 * Builds a BannerViewModel for Dagger. newInstance constructs it from the Application and then
 * sets three fields through SettingsViewModelMembersInjector, with no method called after the
 * setters. get() repeats this on each call from the stored providers, and create only wraps the
 * constructor. newInstanceWithApplication takes a plain Application and skips the setters.
 */
package com.quavetia.stuckyi.presentation.viewmodel;

import javax.inject.Provider;
import android.app.Application;

import com.quavetia.stuckyi.data.local.CommonPrefs;
import com.quavetia.stuckyi.data.local.DebugSettings;

import dagger.internal.Factory;

import unnamed.BannerRepository;

public final class SettingsViewModelFactory implements Factory<BannerViewModel> {
    private final Provider<Application> application;
    /**
     * Its BannerRepository ends up in bannerRepository. The CommonPrefs from cacheStore goes to
     * bannerLocalSource, and the DebugSettings from localRepository goes to database.
     */
    private final Provider<BannerRepository> settingsStore;
    private final Provider<CommonPrefs> cacheStore;
    private final Provider<DebugSettings> localRepository;

    public SettingsViewModelFactory(Provider<Application> application, Provider<BannerRepository> settingsStore, Provider<CommonPrefs> cacheStore, Provider<DebugSettings> localRepository) {
        this.application = application;
        this.settingsStore = settingsStore;
        this.cacheStore = cacheStore;
        this.localRepository = localRepository;
    }

    @Override
    public BannerViewModel get() {
        return newInstance(this.application, this.settingsStore, this.cacheStore, this.localRepository);
    }

    public static SettingsViewModelFactory create(Provider<Application> application, Provider<BannerRepository> settingsStore, Provider<CommonPrefs> cacheStore, Provider<DebugSettings> localRepository) {
        return new SettingsViewModelFactory(application, settingsStore, cacheStore, localRepository);
    }

    public static BannerViewModel newInstance(Provider<Application> application, Provider<BannerRepository> settingsStore, Provider<CommonPrefs> cacheStore, Provider<DebugSettings> localRepository) {
        BannerViewModel bannerViewModel = new BannerViewModel(application.get());
        SettingsViewModelMembersInjector.setSettingsStore(bannerViewModel, settingsStore.get());
        SettingsViewModelMembersInjector.setCacheStore(bannerViewModel, cacheStore.get());
        SettingsViewModelMembersInjector.setLocalRepository(bannerViewModel, localRepository.get());
        return bannerViewModel;
    }

    /**
     * Uses the constructor only, so bannerRepository, bannerLocalSource and database are not
     * assigned on this path and stay unset unless the caller sets them.
     */
    public static BannerViewModel newInstanceWithApplication(Application application) {
        return new BannerViewModel(application);
    }
}
