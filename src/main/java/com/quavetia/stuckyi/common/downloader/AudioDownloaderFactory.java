/*
 * Dagger factory of AudioDownloader: each get() builds a new downloader with its no-argument
 * constructor, then sets its FileDownloadApi through AudioDownloaderMembersInjector.injectApi.
 */
package com.quavetia.stuckyi.common.downloader;

import com.quavetia.stuckyi.data.api.FileDownloadApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioDownloaderFactory implements Factory<AudioDownloader> {
  private final Provider<FileDownloadApi> apiProvider;

  public AudioDownloaderFactory(Provider<FileDownloadApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public AudioDownloader get() {
    return newInstance(apiProvider);
  }

  public static AudioDownloaderFactory create(Provider<FileDownloadApi> apiProvider) {
    return new AudioDownloaderFactory(apiProvider);
  }

  public static AudioDownloader newInstance(Provider<FileDownloadApi> apiProvider) {
    AudioDownloader instance = new AudioDownloader();
    // The api is taken from the provider on each build, so every downloader gets whatever instance
    // the provider gives at that moment.
    AudioDownloaderMembersInjector.injectApi(instance, apiProvider.get());
    return instance;
  }
}
