package com.quavetia.stuckyi.common.downloader;

import dagger.internal.Factory;

import unnamed.AudioRepository;
import unnamed.BridgeRepository;
import unnamed.FilterRepository;
import unnamed.StickerRepository;
import unnamed.et5;

public final class DownloadCoordinatorFactory implements Factory<MediaDownloadManager> {
  private final et5<StickerRepository> dataProvider;

  private final et5<FilterRepository> fileProvider;

  private final et5<BridgeRepository> storageProvider;

  private final et5<AudioRepository> sourceProvider;

  private final et5<ContentDownloader> taskProvider;

  private final et5<StickerDownloadManager> managerProvider;

  public DownloadCoordinatorFactory(
      et5<StickerRepository> dataProvider,
      et5<FilterRepository> fileProvider,
      et5<BridgeRepository> storageProvider,
      et5<AudioRepository> sourceProvider,
      et5<ContentDownloader> taskProvider,
      et5<StickerDownloadManager> managerProvider) {
    this.dataProvider = dataProvider;
    this.fileProvider = fileProvider;
    this.storageProvider = storageProvider;
    this.sourceProvider = sourceProvider;
    this.taskProvider = taskProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public MediaDownloadManager get() {
    return newInstance(dataProvider,
        fileProvider,
        storageProvider,
        sourceProvider,
        taskProvider,
        managerProvider);
  }

  public static DownloadCoordinatorFactory create(
      et5<StickerRepository> dataProvider,
      et5<FilterRepository> fileProvider,
      et5<BridgeRepository> storageProvider,
      et5<AudioRepository> sourceProvider,
      et5<ContentDownloader> taskProvider,
      et5<StickerDownloadManager> managerProvider) {
    return new DownloadCoordinatorFactory(dataProvider,
        fileProvider,
        storageProvider,
        sourceProvider,
        taskProvider,
        managerProvider);
  }

  /**
   * Each call builds and subscribes a new manager. The six providers are each read once, left to
   * right.
   */
  public static MediaDownloadManager newInstance(
      et5<StickerRepository> dataProvider,
      et5<FilterRepository> fileProvider,
      et5<BridgeRepository> storageProvider,
      et5<AudioRepository> sourceProvider,
      et5<ContentDownloader> taskProvider,
      et5<StickerDownloadManager> managerProvider) {
    // Dependencies go through the constructor, so all of them are present before
    // subscribeDownloadEvents runs on the next line.
    MediaDownloadManager instance = new MediaDownloadManager(dataProvider.get(), fileProvider.get(), storageProvider.get(), sourceProvider.get(), taskProvider.get(), managerProvider.get());
    DownloadCoordinatorMembersInjector.callStart(instance);
    return instance;
  }
}
