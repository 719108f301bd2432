package com.quavetia.stuckyi.presentation.store;

import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.MembersInjector;

import unnamed.AudioRepository;
import unnamed.BridgeRepository;
import unnamed.FilterRepository;
import unnamed.StickerRepository;
import unnamed.StoreFavoriteManager;
import unnamed.StoreRepository;

/**
 * Method and field names do not match the types. injectConfigStore writes an AudioRepository into
 * bridgeRepository, and injectDialogHelper writes a BridgeRepository into soundRepository.
 */
public final class StoreViewModelInjector implements MembersInjector<StoreViewModel> {
  public static void injectPreferences(StoreViewModel instance, ApiPrefs preferences) {
    instance.localDataStore = preferences;
  }

  public static void injectConfigStore(StoreViewModel instance, AudioRepository configStore) {
    instance.bridgeRepository = configStore;
  }

  public static void injectDialogHelper(StoreViewModel instance,
      BridgeRepository dialogHelper) {
    instance.soundRepository = dialogHelper;
  }

  public static void injectAuthManager(StoreViewModel instance, FilterRepository authManager) {
    instance.filterRepository = authManager;
  }

  /**
   * Not a setter. The factory calls it only after every inject method.
   */
  public static void callInitialize(StoreViewModel instance) {
    instance.bindFavoriteBadge();
  }

  public static void injectSessionTimer(StoreViewModel instance,
      StickerRepository sessionTimer) {
    instance.stickerRepository = sessionTimer;
  }

  public static void injectStoreHelper(StoreViewModel instance,
      StoreFavoriteManager storeHelper) {
    instance.favoriteRepository = storeHelper;
  }

  public static void injectSettingsStore(StoreViewModel instance,
      StoreRepository settingsStore) {
    instance.storeRepository = settingsStore;
  }
}
