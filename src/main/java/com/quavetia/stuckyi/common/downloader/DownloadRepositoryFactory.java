package com.quavetia.stuckyi.common.downloader;

import com.quavetia.stuckyi.data.api.FileDownloadApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadRepositoryFactory implements Factory<FileDownloader> {
  private final Provider<FileDownloadApi> apiProvider;

  public DownloadRepositoryFactory(Provider<FileDownloadApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public FileDownloader get() {
    return newInstance(apiProvider);
  }

  public static DownloadRepositoryFactory create(Provider<FileDownloadApi> apiProvider) {
    return new DownloadRepositoryFactory(apiProvider);
  }

  /**
   * Builds a new FileDownloader per call with its FileDownloadApi set. The same API type feeds
   * AudioDownloader through FileDownloaderFactory.
   */
  public static FileDownloader newInstance(Provider<FileDownloadApi> apiProvider) {
    FileDownloader instance = new FileDownloader();
    DownloadRepositoryMembersInjector.injectApi(instance, apiProvider.get());
    return instance;
  }
}
