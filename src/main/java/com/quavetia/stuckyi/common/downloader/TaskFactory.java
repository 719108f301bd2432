/*
 * Builds ContentDownloader objects by constructing one with no arguments, then setting eleven
 * dependencies through TaskMembersInjector. They are the sticker, filter, template and bridge
 * repositories, the expression pack manager, the user agent builder, two preference stores, file
 * cache paths, the SenseTime library manager and a FileDownloader. create() and the constructor
 * only keep the providers. Each get() calls every provider once and returns a new instance. No
 * start or init method runs after the fields are set, unlike in the MediaDownloadManager and
 * StickerDownloadManager factories.
 */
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
import javax.inject.Provider;

public final class TaskFactory implements Factory<ContentDownloader> {
  private final Provider<StickerRepository> dataProvider;

  private final Provider<FilterRepository> fileProvider;

  /**
   * Supplies the TemplateRepository that injectNetwork writes into templateRepository.
   */
  private final Provider<TemplateRepository> networkProvider;

  /**
   * Supplies the ExpressionPackManager that injectSource writes into expressionRepository.
   */
  private final Provider<ExpressionPackManager> cacheProvider;

  private final Provider<BridgeRepository> storageProvider;

  private final Provider<UserAgentBuilder> settingsProvider;

  /**
   * CommonPrefs goes to localRepository through injectLocalStore, while the ApiPrefs below goes to
   * apiPrefs through injectLocalData; keep the two preference stores apart when editing.
   */
  private final Provider<CommonPrefs> localDataProvider;

  private final Provider<ApiPrefs> localCacheProvider;

  private final Provider<FileCachePaths> mediaProvider;

  /**
   * Supplies the SenseTimeLibManager, which injectConfig stores in libRepository.
   */
  private final Provider<SenseTimeLibManager> configProvider;

  /**
   * Supplies the FileDownloader that ends up in the zipDownloader field.
   */
  private final Provider<FileDownloader> downloaderProvider;

  public TaskFactory(
      Provider<StickerRepository> dataProvider,
      Provider<FilterRepository> fileProvider,
      Provider<TemplateRepository> networkProvider,
      Provider<ExpressionPackManager> cacheProvider,
      Provider<BridgeRepository> storageProvider,
      Provider<UserAgentBuilder> settingsProvider,
      Provider<CommonPrefs> localDataProvider,
      Provider<ApiPrefs> localCacheProvider,
      Provider<FileCachePaths> mediaProvider,
      Provider<SenseTimeLibManager> configProvider,
      Provider<FileDownloader> downloaderProvider) {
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
    // All eleven parameter types differ, so passing the providers in the wrong order fails to
    // compile rather than mixing up dependencies.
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

  /**
   * Keeps the providers without reading them; the first values are fetched on the first get().
   */
  public static TaskFactory create(
      Provider<StickerRepository> dataProvider,
      Provider<FilterRepository> fileProvider,
      Provider<TemplateRepository> networkProvider,
      Provider<ExpressionPackManager> cacheProvider,
      Provider<BridgeRepository> storageProvider,
      Provider<UserAgentBuilder> settingsProvider,
      Provider<CommonPrefs> localDataProvider,
      Provider<ApiPrefs> localCacheProvider,
      Provider<FileCachePaths> mediaProvider,
      Provider<SenseTimeLibManager> configProvider,
      Provider<FileDownloader> downloaderProvider) {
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
      Provider<StickerRepository> dataProvider,
      Provider<FilterRepository> fileProvider,
      Provider<TemplateRepository> networkProvider,
      Provider<ExpressionPackManager> cacheProvider,
      Provider<BridgeRepository> storageProvider,
      Provider<UserAgentBuilder> settingsProvider,
      Provider<CommonPrefs> localDataProvider,
      Provider<ApiPrefs> localCacheProvider,
      Provider<FileCachePaths> mediaProvider,
      Provider<SenseTimeLibManager> configProvider,
      Provider<FileDownloader> downloaderProvider) {
    // Every field stays unset until its setter below runs, so nothing in the constructor can rely
    // on them.
    ContentDownloader instance = new ContentDownloader();
    // Setters run in the order of the constructor parameters, and each one takes a fresh value
    // from its provider.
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
