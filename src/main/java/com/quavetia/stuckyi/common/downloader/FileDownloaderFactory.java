package com.quavetia.stuckyi.common.downloader;

import com.quavetia.stuckyi.data.api.FileDownloadApi;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Despite the class name, this produces an AudioDownloader. DownloadRepositoryFactory is the one
 * that builds FileDownloader.
 */
public final class FileDownloaderFactory implements Factory<AudioDownloader> {
  private final Provider<FileDownloadApi> apiProvider;

  public FileDownloaderFactory(Provider<FileDownloadApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public AudioDownloader get() {
    return newInstance(apiProvider);
  }

  public static FileDownloaderFactory create(Provider<FileDownloadApi> apiProvider) {
    return new FileDownloaderFactory(apiProvider);
  }

  public static AudioDownloader newInstance(Provider<FileDownloadApi> apiProvider) {
    AudioDownloader instance = new AudioDownloader();
    FileDownloaderMembersInjector.injectApi(instance, apiProvider.get());
    return instance;
  }
}
