/*
 * Builds a ZipDownloadLoader and fills its UserAgentBuilder, ApiPrefs and FileDownloader fields
 * through DownloadWorkerMembersInjector. Each get() creates a new loader and calls each provider
 * once, and no start method runs after the fields are set.
 */
package com.quavetia.stuckyi.common.downloader;

import com.quavetia.stuckyi.data.local.ApiPrefs;

import dagger.internal.Factory;

import unnamed.UserAgentBuilder;
import javax.inject.Provider;

public final class DownloadWorkerFactory implements Factory<ZipDownloadLoader> {
  /**
   * Its value ends up in the loader's stuckyiDeviceInfo field.
   */
  private final Provider<UserAgentBuilder> settingsProvider;

  private final Provider<ApiPrefs> localDataProvider;

  private final Provider<FileDownloader> downloaderProvider;

  public DownloadWorkerFactory(
      Provider<UserAgentBuilder> settingsProvider,
      Provider<ApiPrefs> localDataProvider,
      Provider<FileDownloader> downloaderProvider) {
    this.settingsProvider = settingsProvider;
    this.localDataProvider = localDataProvider;
    this.downloaderProvider = downloaderProvider;
  }

  @Override
  public ZipDownloadLoader get() {
    // Delegates to newInstance, so no loader is ever reused.
    return newInstance(settingsProvider, localDataProvider, downloaderProvider);
  }

  public static DownloadWorkerFactory create(
      Provider<UserAgentBuilder> settingsProvider,
      Provider<ApiPrefs> localDataProvider,
      Provider<FileDownloader> downloaderProvider) {
    return new DownloadWorkerFactory(settingsProvider, localDataProvider, downloaderProvider);
  }

  public static ZipDownloadLoader newInstance(
      Provider<UserAgentBuilder> settingsProvider,
      Provider<ApiPrefs> localDataProvider,
      Provider<FileDownloader> downloaderProvider) {
    ZipDownloadLoader instance = new ZipDownloadLoader();
    // The three setters do not depend on each other; their order matters only if the providers
    // have side effects.
    DownloadWorkerMembersInjector.injectSettings(instance, settingsProvider.get());
    DownloadWorkerMembersInjector.injectLocalData(instance, localDataProvider.get());
    DownloadWorkerMembersInjector.injectDownloader(instance, downloaderProvider.get());
    return instance;
  }
}
