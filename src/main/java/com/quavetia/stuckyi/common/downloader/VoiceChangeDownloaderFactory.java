package com.quavetia.stuckyi.common.downloader;

import dagger.internal.Factory;

import unnamed.et5;

public final class VoiceChangeDownloaderFactory implements Factory<VoiceChangeDownloader> {
  private final et5<FileDownloader> provider;

  public VoiceChangeDownloaderFactory(et5<FileDownloader> provider) {
    this.provider = provider;
  }

  @Override
  public VoiceChangeDownloader get() {
    return newInstance(provider);
  }

  public static VoiceChangeDownloaderFactory create(et5<FileDownloader> provider) {
    return new VoiceChangeDownloaderFactory(provider);
  }

  /**
   * Builds a new VoiceChangeDownloader per call, with only its repository set from a
   * FileDownloader. No start step follows.
   */
  public static VoiceChangeDownloader newInstance(et5<FileDownloader> provider) {
    VoiceChangeDownloader instance = new VoiceChangeDownloader();
    VoiceChangeDownloaderMembersInjector.injectRepository(instance, provider.get());
    return instance;
  }
}
