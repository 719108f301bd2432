/*
 * Creates an AudioConvertManager with its no-argument constructor, then sets its FileCachePaths
 * and AudioDownloader through ServiceMembersInjector. get() builds a new object on every call, and
 * create() only keeps the two providers.
 */
package com.quavetia.stuckyi.common.downloader;

import com.quavetia.plugin.media.common.FileCachePaths;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadServiceFactory implements Factory<AudioConvertManager> {
  private final Provider<FileCachePaths> mediaProvider;

  private final Provider<AudioDownloader> downloaderProvider;

  public DownloadServiceFactory(
      Provider<FileCachePaths> mediaProvider, Provider<AudioDownloader> downloaderProvider) {
    this.mediaProvider = mediaProvider;
    this.downloaderProvider = downloaderProvider;
  }

  @Override
  public AudioConvertManager get() {
    return newInstance(mediaProvider, downloaderProvider);
  }

  public static DownloadServiceFactory create(
      Provider<FileCachePaths> mediaProvider, Provider<AudioDownloader> downloaderProvider) {
    return new DownloadServiceFactory(mediaProvider, downloaderProvider);
  }

  public static AudioConvertManager newInstance(
      Provider<FileCachePaths> mediaProvider, Provider<AudioDownloader> downloaderProvider) {
    AudioConvertManager instance = new AudioConvertManager();
    // Both fields are set after the constructor returns, so nothing in the constructor can see
    // them.
    ServiceMembersInjector.injectMediaPlugin(instance, mediaProvider.get());
    ServiceMembersInjector.injectDownloader(instance, downloaderProvider.get());
    return instance;
  }
}
