/*
 * Builds a StoreSeeAllViewModel and wires it up in one step. newInstance constructs the view model
 * with the Application and passes each of seven further dependencies to the matching static setter
 * of StoreSeeAllViewModelInjector. It ends by calling that class's invokeInit, which runs
 * observeFavoriteNewBadge. The factory keeps only providers, so every get() resolves all eight
 * again and returns a new view model.
 */
package com.quavetia.stuckyi.presentation.store.seeall;

import android.app.Application;

import com.quavetia.stuckyi.common.downloader.ContentDownloader;
import com.quavetia.stuckyi.common.downloader.FileDownloader;
import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.internal.Factory;

import unnamed.ProjectNoticeManager;
import javax.inject.Provider;
import unnamed.StoreFavoriteManager;
import unnamed.StoreRepository;
import unnamed.UserAgentBuilder;

public final class StoreSeeAllViewModelFactory implements Factory<StoreSeeAllViewModel> {
  /**
   * This is the only provider whose value goes to the constructor. The other seven values are set
   * through field setters afterwards.
   */
  private final Provider<Application> applicationProvider;

  /**
   * These field names differ from the types they provide. For example, repositoryProvider yields a
   * ProjectNoticeManager and cacheProvider yields a StoreRepository, so match them by type, not by
   * name.
   */
  private final Provider<ProjectNoticeManager> repositoryProvider;

  private final Provider<StoreRepository> cacheProvider;

  private final Provider<StoreFavoriteManager> networkProvider;

  private final Provider<ApiPrefs> localStoreProvider;

  private final Provider<ContentDownloader> downloaderProvider;

  private final Provider<FileDownloader> uploaderProvider;

  private final Provider<UserAgentBuilder> analyticsProvider;

  public StoreSeeAllViewModelFactory(Provider<Application> applicationProvider,
      Provider<ProjectNoticeManager> repositoryProvider, Provider<StoreRepository> cacheProvider,
      Provider<StoreFavoriteManager> networkProvider, Provider<ApiPrefs> localStoreProvider,
      Provider<ContentDownloader> downloaderProvider, Provider<FileDownloader> uploaderProvider,
      Provider<UserAgentBuilder> analyticsProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
    this.cacheProvider = cacheProvider;
    this.networkProvider = networkProvider;
    this.localStoreProvider = localStoreProvider;
    this.downloaderProvider = downloaderProvider;
    this.uploaderProvider = uploaderProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public StoreSeeAllViewModel get() {
    // The providers themselves are passed on, not their values, so each one is resolved inside
    // newInstance.
    return newInstance(applicationProvider, repositoryProvider, cacheProvider, networkProvider, localStoreProvider, downloaderProvider, uploaderProvider, analyticsProvider);
  }

  public static StoreSeeAllViewModelFactory create(Provider<Application> applicationProvider,
      Provider<ProjectNoticeManager> repositoryProvider, Provider<StoreRepository> cacheProvider,
      Provider<StoreFavoriteManager> networkProvider, Provider<ApiPrefs> localStoreProvider,
      Provider<ContentDownloader> downloaderProvider, Provider<FileDownloader> uploaderProvider,
      Provider<UserAgentBuilder> analyticsProvider) {
    return new StoreSeeAllViewModelFactory(applicationProvider, repositoryProvider, cacheProvider, networkProvider, localStoreProvider, downloaderProvider, uploaderProvider, analyticsProvider);
  }

  public static StoreSeeAllViewModel newInstance(Provider<Application> applicationProvider,
      Provider<ProjectNoticeManager> repositoryProvider, Provider<StoreRepository> cacheProvider,
      Provider<StoreFavoriteManager> networkProvider, Provider<ApiPrefs> localStoreProvider,
      Provider<ContentDownloader> downloaderProvider, Provider<FileDownloader> uploaderProvider,
      Provider<UserAgentBuilder> analyticsProvider) {
    // The Application is resolved first because the constructor needs it. The other providers are
    // resolved only after the instance exists.
    StoreSeeAllViewModel instance = new StoreSeeAllViewModel(applicationProvider.get());
    // Each call below resolves one provider and writes one field. In order, the targets are
    // projectNoticeManager, storeRepository, storeFavoriteRepository, apiPrefs, stickerDownloader,
    // zipDownloader and stuckyiDeviceInfo.
    StoreSeeAllViewModelInjector.injectRepository(instance, repositoryProvider.get());
    StoreSeeAllViewModelInjector.injectCache(instance, cacheProvider.get());
    StoreSeeAllViewModelInjector.injectNetwork(instance, networkProvider.get());
    StoreSeeAllViewModelInjector.injectLocalStore(instance, localStoreProvider.get());
    StoreSeeAllViewModelInjector.injectDownloader(instance, downloaderProvider.get());
    StoreSeeAllViewModelInjector.injectUploader(instance, uploaderProvider.get());
    StoreSeeAllViewModelInjector.injectAnalytics(instance, analyticsProvider.get());
    // This call must stay last, so it runs only after every field above is assigned. It matches
    // the order used by StoreSeeAllViewModelInjector.injectMembers.
    StoreSeeAllViewModelInjector.invokeInit(instance);
    return instance;
  }
}
