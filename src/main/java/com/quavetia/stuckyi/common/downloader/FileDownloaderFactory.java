/*
 * Creates FileDownloader objects, each holding the FileDownloadApi returned by the provider at the
 * moment it was built.
 */
package com.quavetia.stuckyi.common.downloader;

import com.quavetia.stuckyi.data.api.FileDownloadApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FileDownloaderFactory implements Factory<FileDownloader> {
  private final Provider<FileDownloadApi> apiProvider;

  public FileDownloaderFactory(Provider<FileDownloadApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public FileDownloader get() {
    // Delegates to newInstance, so every get() returns a distinct FileDownloader.
    return newInstance(apiProvider);
  }

  /**
   * Stores the provider only; no API instance is fetched until get() is called.
   */
  public static FileDownloaderFactory create(Provider<FileDownloadApi> apiProvider) {
    return new FileDownloaderFactory(apiProvider);
  }

  /**
   * Builds a new FileDownloader per call with its FileDownloadApi set. The same API type feeds
   * AudioDownloader through AudioDownloaderFactory.
   */
  public static FileDownloader newInstance(Provider<FileDownloadApi> apiProvider) {
    FileDownloader instance = new FileDownloader();
    FileDownloaderMembersInjector.injectApi(instance, apiProvider.get());
    return instance;
  }
}
