package com.quavetia.stuckyi.common.downloader;

import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.internal.Factory;

import unnamed.UserAgentBuilder;
import unnamed.et5;

/**
 * Produces ZipDownloadLoader. Field names differ from their targets: settingsProvider fills
 * stuckyiDeviceInfo and localDataProvider fills localStore.
 */
public final class DownloadWorkerFactory implements Factory<ZipDownloadLoader> {
  private final et5<UserAgentBuilder> settingsProvider;

  private final et5<ApiPrefs> localDataProvider;

  private final et5<FileDownloader> downloaderProvider;

  public DownloadWorkerFactory(
      et5<UserAgentBuilder> settingsProvider,
      et5<ApiPrefs> localDataProvider,
      et5<FileDownloader> downloaderProvider) {
    this.settingsProvider = settingsProvider;
    this.localDataProvider = localDataProvider;
    this.downloaderProvider = downloaderProvider;
  }

  @Override
  public ZipDownloadLoader get() {
    return newInstance(settingsProvider, localDataProvider, downloaderProvider);
  }

  public static DownloadWorkerFactory create(
      et5<UserAgentBuilder> settingsProvider,
      et5<ApiPrefs> localDataProvider,
      et5<FileDownloader> downloaderProvider) {
    return new DownloadWorkerFactory(settingsProvider, localDataProvider, downloaderProvider);
  }

  /**
   * All three fields are set before return, each provider read once. No start method is called.
   */
  public static ZipDownloadLoader newInstance(
      et5<UserAgentBuilder> settingsProvider,
      et5<ApiPrefs> localDataProvider,
      et5<FileDownloader> downloaderProvider) {
    ZipDownloadLoader instance = new ZipDownloadLoader();
    DownloadWorkerMembersInjector.injectSettings(instance, settingsProvider.get());
    DownloadWorkerMembersInjector.injectLocalData(instance, localDataProvider.get());
    DownloadWorkerMembersInjector.injectDownloader(instance, downloaderProvider.get());
    return instance;
  }
}
