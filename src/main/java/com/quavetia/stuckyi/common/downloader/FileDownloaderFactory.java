package com.quavetia.stuckyi.common.downloader;

import com.quavetia.stuckyi.data.api.FileDownloadApi;

import dagger.internal.Factory;

import unnamed.et5;

/**
 * Despite the class name, this produces an AudioDownloader. DownloadRepositoryFactory is the one
 * that builds FileDownloader.
 */
public final class FileDownloaderFactory implements Factory<AudioDownloader> {
  private final et5<FileDownloadApi> apiProvider;

  public FileDownloaderFactory(et5<FileDownloadApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public AudioDownloader get() {
    return newInstance(apiProvider);
  }

  public static FileDownloaderFactory create(et5<FileDownloadApi> apiProvider) {
    return new FileDownloaderFactory(apiProvider);
  }

  public static AudioDownloader newInstance(et5<FileDownloadApi> apiProvider) {
    AudioDownloader instance = new AudioDownloader();
    FileDownloaderMembersInjector.injectApi(instance, apiProvider.get());
    return instance;
  }
}
