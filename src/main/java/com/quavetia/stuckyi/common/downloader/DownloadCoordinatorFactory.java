/*
 * Builds MediaDownloadManager instances from six providers: sticker, filter, bridge and audio
 * repositories, a ContentDownloader and a StickerDownloadManager. On each get(), every provider is
 * asked for a value and the values go to the constructor. subscribeDownloadEvents is then called
 * on the new manager, so callers receive a manager that is already subscribed. Whether the
 * dependencies are shared or new per call depends on the providers passed in.
 */
package com.quavetia.stuckyi.common.downloader;

import dagger.internal.Factory;

import unnamed.AudioRepository;
import unnamed.BridgeRepository;
import unnamed.FilterRepository;
import unnamed.StickerRepository;
import javax.inject.Provider;

public final class DownloadCoordinatorFactory implements Factory<MediaDownloadManager> {
  /**
   * Supplies the StickerRepository, which is the first constructor argument; the field names do
   * not match the repository types, so go by the types.
   */
  private final Provider<StickerRepository> dataProvider;

  private final Provider<FilterRepository> fileProvider;

  private final Provider<BridgeRepository> storageProvider;

  private final Provider<AudioRepository> sourceProvider;

  private final Provider<ContentDownloader> taskProvider;

  private final Provider<StickerDownloadManager> managerProvider;

  public DownloadCoordinatorFactory(
      Provider<StickerRepository> dataProvider,
      Provider<FilterRepository> fileProvider,
      Provider<BridgeRepository> storageProvider,
      Provider<AudioRepository> sourceProvider,
      Provider<ContentDownloader> taskProvider,
      Provider<StickerDownloadManager> managerProvider) {
    this.dataProvider = dataProvider;
    this.fileProvider = fileProvider;
    this.storageProvider = storageProvider;
    this.sourceProvider = sourceProvider;
    this.taskProvider = taskProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public MediaDownloadManager get() {
    // Builds a new manager on every call; the factory keeps no instance of its own.
    return newInstance(dataProvider,
        fileProvider,
        storageProvider,
        sourceProvider,
        taskProvider,
        managerProvider);
  }

  /**
   * Only stores the providers; nothing is fetched until get() is called.
   */
  public static DownloadCoordinatorFactory create(
      Provider<StickerRepository> dataProvider,
      Provider<FilterRepository> fileProvider,
      Provider<BridgeRepository> storageProvider,
      Provider<AudioRepository> sourceProvider,
      Provider<ContentDownloader> taskProvider,
      Provider<StickerDownloadManager> managerProvider) {
    return new DownloadCoordinatorFactory(dataProvider,
        fileProvider,
        storageProvider,
        sourceProvider,
        taskProvider,
        managerProvider);
  }

  public static MediaDownloadManager newInstance(
      Provider<StickerRepository> dataProvider,
      Provider<FilterRepository> fileProvider,
      Provider<BridgeRepository> storageProvider,
      Provider<AudioRepository> sourceProvider,
      Provider<ContentDownloader> taskProvider,
      Provider<StickerDownloadManager> managerProvider) {
    // Each provider is read once per instance, in declaration order, so any side effects of their
    // get() happen in that order.
    MediaDownloadManager instance = new MediaDownloadManager(dataProvider.get(), fileProvider.get(), storageProvider.get(), sourceProvider.get(), taskProvider.get(), managerProvider.get());
    // Subscribing runs after construction finishes, so callers of newInstance get this start step
    // without calling it themselves.
    DownloadCoordinatorMembersInjector.callStart(instance);
    return instance;
  }
}
