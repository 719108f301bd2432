package com.quavetia.stuckyi.common.downloader;

import com.quavetia.plugin.media.common.FileCachePaths;
import com.quavetia.stuckyi.data.local.ApiPrefs;
import com.quavetia.stuckyi.data.local.CommonPrefs;

import dagger.internal.Factory;

import unnamed.BridgeRepository;
import unnamed.ExpressionPackManager;
import unnamed.FilterRepository;
import unnamed.SenseTimeLibManager;
import unnamed.StickerRepository;
import unnamed.TemplateRepository;
import unnamed.UserAgentBuilder;
import unnamed.et5;

/**
 * Builds a new ContentDownloader on every get(). Each instance holds whatever the et5 providers
 * return at that moment.
 */
public final class TaskFactory implements Factory<ContentDownloader> {
  /**
   * Field names do not follow the types they hold. The injector calls in newInstance show which
   * ContentDownloader field each one fills. For example, cacheProvider fills expressionRepository,
   * localDataProvider fills localRepository and localCacheProvider fills apiPrefs.
   */
  private final et5<StickerRepository> dataProvider;

  private final et5<FilterRepository> fileProvider;

  private final et5<TemplateRepository> networkProvider;

  private final et5<ExpressionPackManager> cacheProvider;

  private final et5<BridgeRepository> storageProvider;

  private final et5<UserAgentBuilder> settingsProvider;

  private final et5<CommonPrefs> localDataProvider;

  private final et5<ApiPrefs> localCacheProvider;

  private final et5<FileCachePaths> mediaProvider;

  private final et5<SenseTimeLibManager> configProvider;

  private final et5<FileDownloader> downloaderProvider;

  public TaskFactory(
      et5<StickerRepository> dataProvider,
      et5<FilterRepository> fileProvider,
      et5<TemplateRepository> networkProvider,
      et5<ExpressionPackManager> cacheProvider,
      et5<BridgeRepository> storageProvider,
      et5<UserAgentBuilder> settingsProvider,
      et5<CommonPrefs> localDataProvider,
      et5<ApiPrefs> localCacheProvider,
      et5<FileCachePaths> mediaProvider,
      et5<SenseTimeLibManager> configProvider,
      et5<FileDownloader> downloaderProvider) {
    this.dataProvider = dataProvider;
    this.fileProvider = fileProvider;
    this.networkProvider = networkProvider;
    this.cacheProvider = cacheProvider;
    this.storageProvider = storageProvider;
    this.settingsProvider = settingsProvider;
    this.localDataProvider = localDataProvider;
    this.localCacheProvider = localCacheProvider;
    this.mediaProvider = mediaProvider;
    this.configProvider = configProvider;
    this.downloaderProvider = downloaderProvider;
  }

  @Override
  public ContentDownloader get() {
    return newInstance(dataProvider,
        fileProvider,
        networkProvider,
        cacheProvider,
        storageProvider,
        settingsProvider,
        localDataProvider,
        localCacheProvider,
        mediaProvider,
        configProvider,
        downloaderProvider);
  }

  public static TaskFactory create(
      et5<StickerRepository> dataProvider,
      et5<FilterRepository> fileProvider,
      et5<TemplateRepository> networkProvider,
      et5<ExpressionPackManager> cacheProvider,
      et5<BridgeRepository> storageProvider,
      et5<UserAgentBuilder> settingsProvider,
      et5<CommonPrefs> localDataProvider,
      et5<ApiPrefs> localCacheProvider,
      et5<FileCachePaths> mediaProvider,
      et5<SenseTimeLibManager> configProvider,
      et5<FileDownloader> downloaderProvider) {
    return new TaskFactory(dataProvider,
        fileProvider,
        networkProvider,
        cacheProvider,
        storageProvider,
        settingsProvider,
        localDataProvider,
        localCacheProvider,
        mediaProvider,
        configProvider,
        downloaderProvider);
  }

  public static ContentDownloader newInstance(
      et5<StickerRepository> dataProvider,
      et5<FilterRepository> fileProvider,
      et5<TemplateRepository> networkProvider,
      et5<ExpressionPackManager> cacheProvider,
      et5<BridgeRepository> storageProvider,
      et5<UserAgentBuilder> settingsProvider,
      et5<CommonPrefs> localDataProvider,
      et5<ApiPrefs> localCacheProvider,
      et5<FileCachePaths> mediaProvider,
      et5<SenseTimeLibManager> configProvider,
      et5<FileDownloader> downloaderProvider) {
    // Each provider is read exactly once, in parameter order. Unlike StickerDownloadManager, no
    // init step follows; the instance is returned with its eleven fields set.
    ContentDownloader instance = new ContentDownloader();
    TaskMembersInjector.injectData(instance, dataProvider.get());
    TaskMembersInjector.injectFileManager(instance, fileProvider.get());
    TaskMembersInjector.injectNetwork(instance, networkProvider.get());
    TaskMembersInjector.injectSource(instance, cacheProvider.get());
    TaskMembersInjector.injectStorage(instance, storageProvider.get());
    TaskMembersInjector.injectSettings(instance, settingsProvider.get());
    TaskMembersInjector.injectLocalStore(instance, localDataProvider.get());
    TaskMembersInjector.injectLocalData(instance, localCacheProvider.get());
    TaskMembersInjector.injectMediaPlugin(instance, mediaProvider.get());
    TaskMembersInjector.injectConfig(instance, configProvider.get());
    TaskMembersInjector.injectDownloader(instance, downloaderProvider.get());
    return instance;
  }
}
