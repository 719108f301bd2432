/*
 * Creates a VoiceChangeDownloader with its no-argument constructor and sets its repository field
 * to a FileDownloader from the provider. A new object is built on every get(), and no start step
 * runs.
 */
package com.quavetia.stuckyi.common.downloader;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VoiceChangeDownloaderFactory implements Factory<VoiceChangeDownloader> {
  private final Provider<FileDownloader> provider;

  public VoiceChangeDownloaderFactory(Provider<FileDownloader> provider) {
    this.provider = provider;
  }

  @Override
  public VoiceChangeDownloader get() {
    return newInstance(provider);
  }

  public static VoiceChangeDownloaderFactory create(Provider<FileDownloader> provider) {
    return new VoiceChangeDownloaderFactory(provider);
  }

  public static VoiceChangeDownloader newInstance(Provider<FileDownloader> provider) {
    VoiceChangeDownloader instance = new VoiceChangeDownloader();
    // The provider is read once per instance, so sharing depends on what that provider returns.
    VoiceChangeDownloaderMembersInjector.injectRepository(instance, provider.get());
    return instance;
  }
}
