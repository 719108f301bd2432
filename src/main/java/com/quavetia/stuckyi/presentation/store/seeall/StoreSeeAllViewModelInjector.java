/*
 * Assigns seven dependencies to a StoreSeeAllViewModel and then runs its observeFavoriteNewBadge
 * method. injectMembers resolves each provider in declared order, passes the value to a static
 * setter that writes one field, and finishes with invokeInit.
 * StoreSeeAllViewModelFactory.newInstance also calls these static setters and invokeInit directly,
 * in the same order, after it constructs the instance.
 */
package com.quavetia.stuckyi.presentation.store.seeall;

import javax.inject.Provider;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.common.downloader.FileDownloader;
import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.MembersInjector;

import unnamed.ProjectNoticeManager;
import unnamed.StoreFavoriteManager;
import unnamed.StoreRepository;
import unnamed.UserAgentBuilder;

public final class StoreSeeAllViewModelInjector implements MembersInjector<StoreSeeAllViewModel> {
  /**
   * Provider names do not match the fields they feed. This one supplies projectNoticeManager,
   * cacheProvider supplies storeRepository, networkProvider supplies storeFavoriteRepository,
   * uploaderProvider supplies zipDownloader, and analyticsProvider supplies stuckyiDeviceInfo.
   */
  private final Provider<ProjectNoticeManager> repositoryProvider;
  private final Provider<StoreRepository> cacheProvider;
  private final Provider<StoreFavoriteManager> networkProvider;
  private final Provider<ApiPrefs> localStoreProvider;
  private final Provider<ContentDownloader> downloaderProvider;
  private final Provider<FileDownloader> uploaderProvider;
  private final Provider<UserAgentBuilder> analyticsProvider;

  public StoreSeeAllViewModelInjector(Provider<ProjectNoticeManager> repositoryProvider, Provider<StoreRepository> cacheProvider, Provider<StoreFavoriteManager> networkProvider, Provider<ApiPrefs> localStoreProvider, Provider<ContentDownloader> downloaderProvider, Provider<FileDownloader> uploaderProvider, Provider<UserAgentBuilder> analyticsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.cacheProvider = cacheProvider;
    this.networkProvider = networkProvider;
    this.localStoreProvider = localStoreProvider;
    this.downloaderProvider = downloaderProvider;
    this.uploaderProvider = uploaderProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(StoreSeeAllViewModel instance) {
    injectRepository(instance, repositoryProvider.get());
    injectCache(instance, cacheProvider.get());
    injectNetwork(instance, networkProvider.get());
    injectLocalStore(instance, localStoreProvider.get());
    injectDownloader(instance, downloaderProvider.get());
    injectUploader(instance, uploaderProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    // This call comes after all seven setters, so the instance has every field set when
    // observeFavoriteNewBadge runs. Moving it earlier would run that method before those fields
    // are assigned.
    invokeInit(instance);
  }

  public static StoreSeeAllViewModelInjector create(Provider<ProjectNoticeManager> repositoryProvider, Provider<StoreRepository> cacheProvider, Provider<StoreFavoriteManager> networkProvider, Provider<ApiPrefs> localStoreProvider, Provider<ContentDownloader> downloaderProvider, Provider<FileDownloader> uploaderProvider, Provider<UserAgentBuilder> analyticsProvider) {
    return new StoreSeeAllViewModelInjector(repositoryProvider, cacheProvider, networkProvider, localStoreProvider, downloaderProvider, uploaderProvider, analyticsProvider);
  }

  public static void injectRepository(StoreSeeAllViewModel instance,
      ProjectNoticeManager repository) {
    // Setters write the field directly with no checks, so a null argument is stored as null.
    instance.projectNoticeManager = repository;
  }

  public static void injectCache(StoreSeeAllViewModel instance, StoreRepository cache) {
    instance.storeRepository = cache;
  }

  public static void injectNetwork(StoreSeeAllViewModel instance,
      StoreFavoriteManager network) {
    instance.storeFavoriteRepository = network;
  }

  public static void injectLocalStore(StoreSeeAllViewModel instance, ApiPrefs localStore) {
    instance.apiPrefs = localStore;
  }

  public static void injectDownloader(StoreSeeAllViewModel instance,
      ContentDownloader downloader) {
    // The ContentDownloader is stored as stickerDownloader, while the FileDownloader passed to
    // injectUploader below ends up in zipDownloader.
    instance.stickerDownloader = downloader;
  }

  public static void injectUploader(StoreSeeAllViewModel instance, FileDownloader uploader) {
    instance.zipDownloader = uploader;
  }

  public static void injectAnalytics(StoreSeeAllViewModel instance, UserAgentBuilder analytics) {
    // The UserAgentBuilder passed as analytics is stored in stuckyiDeviceInfo.
    instance.stuckyiDeviceInfo = analytics;
  }

  public static void invokeInit(StoreSeeAllViewModel instance) {
    // Only the call is made here, and any work it starts belongs to StoreSeeAllViewModel. It runs
    // again each time an instance is injected.
    instance.observeFavoriteNewBadge();
  }
}
