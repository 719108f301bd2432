/*
 * Assigns seven dependencies to an existing StoreViewModel, then calls bindFavoriteBadge on it.
 * injectMembers fetches one value per provider, passes each to a static setter that makes a single
 * assignment, and calls callInitialize last. StoreViewModelFactory uses the same setters and
 * callInitialize when it constructs a view model; in that path the Application comes through the
 * constructor instead.
 */
package com.quavetia.stuckyi.presentation.store;

import javax.inject.Provider;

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
 * soundRepository, and injectDialogHelper writes a BridgeRepository into bridgeRepository.
 */
public final class StoreViewModelInjector implements MembersInjector<StoreViewModel> {
  /**
   * Supplies the ApiPrefs for injectPreferences.
   */
  private final Provider<ApiPrefs> preferencesProvider;
  private final Provider<AudioRepository> configStoreProvider;
  private final Provider<BridgeRepository> dialogHelperProvider;
  /**
   * Supplies the FilterRepository for injectAuthManager.
   */
  private final Provider<FilterRepository> authManagerProvider;
  /**
   * Supplies the StickerRepository for injectSessionTimer.
   */
  private final Provider<StickerRepository> sessionTimerProvider;
  /**
   * Supplies the StoreFavoriteManager for injectStoreHelper.
   */
  private final Provider<StoreFavoriteManager> storeHelperProvider;
  /**
   * Supplies the StoreRepository for injectSettingsStore.
   */
  private final Provider<StoreRepository> settingsStoreProvider;

  /**
   * Stores the providers in the order create expects; nothing is fetched until injectMembers.
   */
  public StoreViewModelInjector(Provider<ApiPrefs> preferencesProvider, Provider<AudioRepository> configStoreProvider, Provider<BridgeRepository> dialogHelperProvider, Provider<FilterRepository> authManagerProvider, Provider<StickerRepository> sessionTimerProvider, Provider<StoreFavoriteManager> storeHelperProvider, Provider<StoreRepository> settingsStoreProvider) {
    this.preferencesProvider = preferencesProvider;
    this.configStoreProvider = configStoreProvider;
    this.dialogHelperProvider = dialogHelperProvider;
    this.authManagerProvider = authManagerProvider;
    this.sessionTimerProvider = sessionTimerProvider;
    this.storeHelperProvider = storeHelperProvider;
    this.settingsStoreProvider = settingsStoreProvider;
  }

  @Override
  public void injectMembers(StoreViewModel instance) {
    // The seven setters are plain assignments, so their order does not change the final field
    // values.
    injectPreferences(instance, preferencesProvider.get());
    injectConfigStore(instance, configStoreProvider.get());
    injectDialogHelper(instance, dialogHelperProvider.get());
    injectAuthManager(instance, authManagerProvider.get());
    injectSessionTimer(instance, sessionTimerProvider.get());
    injectStoreHelper(instance, storeHelperProvider.get());
    injectSettingsStore(instance, settingsStoreProvider.get());
    // Stays after all setters so bindFavoriteBadge sees every field, including
    // storeFavoriteRepository, already assigned.
    callInitialize(instance);
  }

  /**
   * Same parameters in the same order as the constructor; because every Provider type is distinct,
   * a swapped argument fails to compile.
   */
  public static StoreViewModelInjector create(Provider<ApiPrefs> preferencesProvider, Provider<AudioRepository> configStoreProvider, Provider<BridgeRepository> dialogHelperProvider, Provider<FilterRepository> authManagerProvider, Provider<StickerRepository> sessionTimerProvider, Provider<StoreFavoriteManager> storeHelperProvider, Provider<StoreRepository> settingsStoreProvider) {
    return new StoreViewModelInjector(preferencesProvider, configStoreProvider, dialogHelperProvider, authManagerProvider, sessionTimerProvider, storeHelperProvider, settingsStoreProvider);
  }

  /**
   * The ApiPrefs ends up in a field named localDataStore.
   */
  public static void injectPreferences(StoreViewModel instance, ApiPrefs preferences) {
    instance.localDataStore = preferences;
  }

  public static void injectConfigStore(StoreViewModel instance, AudioRepository configStore) {
    instance.soundRepository = configStore;
  }

  public static void injectDialogHelper(StoreViewModel instance,
      BridgeRepository dialogHelper) {
    instance.bridgeRepository = dialogHelper;
  }

  public static void injectAuthManager(StoreViewModel instance, FilterRepository authManager) {
    instance.filterRepository = authManager;
  }

  /**
   * Not a setter: it calls bindFavoriteBadge. injectMembers and StoreViewModelFactory.newInstance
   * both call it only after every setter.
   */
  public static void callInitialize(StoreViewModel instance) {
    instance.bindFavoriteBadge();
  }

  /**
   * Takes the StickerRepository despite the method name.
   */
  public static void injectSessionTimer(StoreViewModel instance,
      StickerRepository sessionTimer) {
    instance.stickerRepository = sessionTimer;
  }

  /**
   * Takes the StoreFavoriteManager and assigns the field it writes before callInitialize runs.
   */
  public static void injectStoreHelper(StoreViewModel instance,
      StoreFavoriteManager storeHelper) {
    instance.storeFavoriteRepository = storeHelper;
  }

  /**
   * Takes the StoreRepository despite the method name.
   */
  public static void injectSettingsStore(StoreViewModel instance,
      StoreRepository settingsStore) {
    instance.storeRepository = settingsStore;
  }
}
