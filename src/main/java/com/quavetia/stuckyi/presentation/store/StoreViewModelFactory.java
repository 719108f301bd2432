/*
 * Builds a wired StoreViewModel on every get. newInstance constructs it from the Application,
 * takes one value from each of the seven other providers, and writes them through
 * StoreViewModelInjector's static setters. It calls callInitialize last. Reusing those setters
 * keeps this path and member injection assigning the same fields.
 */
package com.quavetia.stuckyi.presentation.store;

import android.app.Application;

import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.internal.Factory;

import unnamed.AudioRepository;
import unnamed.BridgeRepository;
import unnamed.FilterRepository;
import javax.inject.Provider;
import unnamed.StickerRepository;
import unnamed.StoreFavoriteManager;
import unnamed.StoreRepository;

public final class StoreViewModelFactory implements Factory<StoreViewModel> {
  private final Provider<Application> application;

  private final Provider<StoreRepository> storeRepository;

  private final Provider<StickerRepository> stickerRepository;

  private final Provider<FilterRepository> filterRepository;

  private final Provider<AudioRepository> audioRepository;

  private final Provider<BridgeRepository> bridgeRepository;

  private final Provider<StoreFavoriteManager> favoriteRepository;

  private final Provider<ApiPrefs> apiPrefs;

  /**
   * Only keeps the providers; no dependency is requested until get.
   */
  public StoreViewModelFactory(Provider<Application> application,
      Provider<StoreRepository> storeRepository, Provider<StickerRepository> stickerRepository,
      Provider<FilterRepository> filterRepository, Provider<AudioRepository> audioRepository,
      Provider<BridgeRepository> bridgeRepository,
      Provider<StoreFavoriteManager> favoriteRepository, Provider<ApiPrefs> apiPrefs) {
    this.application = application;
    this.storeRepository = storeRepository;
    this.stickerRepository = stickerRepository;
    this.filterRepository = filterRepository;
    this.audioRepository = audioRepository;
    this.bridgeRepository = bridgeRepository;
    this.favoriteRepository = favoriteRepository;
    this.apiPrefs = apiPrefs;
  }

  public static StoreViewModelFactory create(Provider<Application> application,
      Provider<StoreRepository> storeRepository, Provider<StickerRepository> stickerRepository,
      Provider<FilterRepository> filterRepository, Provider<AudioRepository> audioRepository,
      Provider<BridgeRepository> bridgeRepository,
      Provider<StoreFavoriteManager> favoriteRepository, Provider<ApiPrefs> apiPrefs) {
    return new StoreViewModelFactory(application, storeRepository, stickerRepository, filterRepository, audioRepository, bridgeRepository, favoriteRepository, apiPrefs);
  }

  /**
   * Takes providers, not values, and calls get on each exactly once per view model built.
   */
  public static StoreViewModel newInstance(Provider<Application> application,
      Provider<StoreRepository> storeRepository, Provider<StickerRepository> stickerRepository,
      Provider<FilterRepository> filterRepository, Provider<AudioRepository> audioRepository,
      Provider<BridgeRepository> bridgeRepository,
      Provider<StoreFavoriteManager> favoriteRepository, Provider<ApiPrefs> apiPrefs) {
    StoreViewModel instance = new StoreViewModel(application.get());
    // The injector's setter names do not describe these types: injectSettingsStore takes the
    // StoreRepository and injectSessionTimer the StickerRepository, so pair each by parameter
    // type.
    StoreViewModelInjector.injectSettingsStore(instance, storeRepository.get());
    StoreViewModelInjector.injectSessionTimer(instance, stickerRepository.get());
    StoreViewModelInjector.injectAuthManager(instance, filterRepository.get());
    StoreViewModelInjector.injectConfigStore(instance, audioRepository.get());
    StoreViewModelInjector.injectDialogHelper(instance, bridgeRepository.get());
    StoreViewModelInjector.injectStoreHelper(instance, favoriteRepository.get());
    StoreViewModelInjector.injectPreferences(instance, apiPrefs.get());
    // Comes after every setter so bindFavoriteBadge runs only once all seven fields are assigned.
    StoreViewModelInjector.callInitialize(instance);
    return instance;
  }

  @Override
  public StoreViewModel get() {
    // Nothing is cached; each call returns a new StoreViewModel.
    return newInstance(application, storeRepository, stickerRepository, filterRepository, audioRepository, bridgeRepository, favoriteRepository, apiPrefs);
  }
}
