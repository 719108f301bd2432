package com.quavetia.stuckyi.common.downloader;

import com.quavetia.plugin.media.common.FileCachePaths;

import dagger.internal.Factory;

import unnamed.et5;

/**
 * Produces AudioConvertManager, wired with an AudioDownloader rather than the FileDownloader the
 * other downloaders use.
 */
public final class DownloadServiceFactory implements Factory<AudioConvertManager> {
  private final et5<FileCachePaths> mediaProvider;

  private final et5<AudioDownloader> downloaderProvider;

  public DownloadServiceFactory(
      et5<FileCachePaths> mediaProvider, et5<AudioDownloader> downloaderProvider) {
    this.mediaProvider = mediaProvider;
    this.downloaderProvider = downloaderProvider;
  }

  @Override
  public AudioConvertManager get() {
    return newInstance(mediaProvider, downloaderProvider);
  }

  public static DownloadServiceFactory create(
      et5<FileCachePaths> mediaProvider, et5<AudioDownloader> downloaderProvider) {
    return new DownloadServiceFactory(mediaProvider, downloaderProvider);
  }

  /**
   * Field injection on a fresh instance. No start method is called; only fileProvider and
   * audioDownloader are set.
   */
  public static AudioConvertManager newInstance(
      et5<FileCachePaths> mediaProvider, et5<AudioDownloader> downloaderProvider) {
    AudioConvertManager instance = new AudioConvertManager();
    ServiceMembersInjector.injectMediaPlugin(instance, mediaProvider.get());
    ServiceMembersInjector.injectDownloader(instance, downloaderProvider.get());
    return instance;
  }
}
