/*
 * Builds a StickerDownloadManager on each get(). It sets the manager's ContentDownloader from the
 * provider, then calls startLoaderThread through TaskManagerMembersInjector.callInit.
 */
package com.quavetia.stuckyi.common.downloader;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TaskManagerFactory implements Factory<StickerDownloadManager> {
  private final Provider<ContentDownloader> provider;

  public TaskManagerFactory(Provider<ContentDownloader> provider) {
    this.provider = provider;
  }

  @Override
  public StickerDownloadManager get() {
    return newInstance(provider);
  }

  public static TaskManagerFactory create(Provider<ContentDownloader> provider) {
    return new TaskManagerFactory(provider);
  }

  public static StickerDownloadManager newInstance(Provider<ContentDownloader> provider) {
    StickerDownloadManager instance = new StickerDownloadManager();
    // The downloader is set before the init call, so stickerDownloader is already filled when
    // startLoaderThread runs; swapping these two lines would start the thread with the field
    // unset.
    TaskManagerMembersInjector.injectTaskDependency(instance, provider.get());
    TaskManagerMembersInjector.callInit(instance);
    return instance;
  }
}
